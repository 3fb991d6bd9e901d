/*
 * Declares an empty final class with no members, so it holds no state and does nothing.
 */
package com.mivorio.dev130378.app163243;

final class EnumSwitchMaps
{
}
