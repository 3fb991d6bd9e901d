/*
 * Names five view modes as plain constants with no behavior.
 */
package com.mivorio.dev130378.app163243;

public enum ViewMode {
	Center, 
	Move, 
	Zoom, 
	Layout, 
	Reset;
}
