window.gameReady = true;
