/*
 * Declares no members.
 */
package com.velvatro.tracking.event;

public class EmptyEvent {

}
