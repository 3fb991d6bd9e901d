/*
 * Lists scroll edge states NONE, LEFT and RIGHT without data.
 */
package com.mivorio.dev130378.app163243;

enum ScrollEdge {
	NONE, 
	LEFT, 
	RIGHT;
}
