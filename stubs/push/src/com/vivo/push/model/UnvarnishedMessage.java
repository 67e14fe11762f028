/*
 * Stand-in for the vivo push client SDK (VPush), which cannot be had on this machine.
 * Only the classes and members the app calls. With no vendor push service here it hands
 * out no token: its availability checks say no and its token requests fail or come back empty.
 */
package com.vivo.push.model;

public class UnvarnishedMessage {
}
