/*
 * An empty type with no fields or methods.
 */
package com.solnelio.gamesdk.common.model.protocol.bean;

public class PayBean {

}
