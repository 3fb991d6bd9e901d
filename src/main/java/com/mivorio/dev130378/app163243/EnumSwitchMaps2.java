/*
 * Builds lookup tables that turn the ordinals of StorageError, PlayerState and RepeatMode
 * constants into small fixed case numbers for switch statements elsewhere.
 */
package com.mivorio.dev130378.app163243;

final class EnumSwitchMaps2 {

	/**
	 * Each table has one slot per constant; a slot left unset keeps 0, which matches no case.
	 * Example: the slot at ERROR_LOADING's ordinal holds 2.
	 */
	static final int[] $SwitchMap$com$mivorio$dev130378$app163243$StorageError = new int[StorageError.values().length];
	static final int[] $SwitchMap$com$mivorio$dev130378$app163243$PlayerState;
	static final int[] $SwitchMap$com$mivorio$dev130378$app163243$RepeatMode;

	static {
		// Each entry is set in its own try so that a constant missing at run time raises
		// NoSuchFieldError only for that entry; the rest of the table is still filled.
		try {
			$SwitchMap$com$mivorio$dev130378$app163243$StorageError[StorageError.ERROR_SAVING.ordinal()] = 1;
		} catch (NoSuchFieldError localNoSuchFieldError1) {
		}
		try {
			$SwitchMap$com$mivorio$dev130378$app163243$StorageError[StorageError.ERROR_LOADING.ordinal()] = 2;
		} catch (NoSuchFieldError localNoSuchFieldError2) {
		}
		try {
			$SwitchMap$com$mivorio$dev130378$app163243$StorageError[StorageError.ERROR_EXPANDING.ordinal()] = 3;
		} catch (NoSuchFieldError localNoSuchFieldError3) {
		}
		// Allocated here rather than at the declaration, after the StorageError entries; numbering
		// restarts at 1 for each table.
		$SwitchMap$com$mivorio$dev130378$app163243$PlayerState = new int[PlayerState.values().length];
		try {
			$SwitchMap$com$mivorio$dev130378$app163243$PlayerState[PlayerState.Preparing.ordinal()] = 1;
		} catch (NoSuchFieldError localNoSuchFieldError4) {
		}
		try {
			$SwitchMap$com$mivorio$dev130378$app163243$PlayerState[PlayerState.Stopped.ordinal()] = 2;
		} catch (NoSuchFieldError localNoSuchFieldError5) {
		}
		try {
			$SwitchMap$com$mivorio$dev130378$app163243$PlayerState[PlayerState.Playing.ordinal()] = 3;
		} catch (NoSuchFieldError localNoSuchFieldError6) {
		}
		try {
			$SwitchMap$com$mivorio$dev130378$app163243$PlayerState[PlayerState.Paused.ordinal()] = 4;
		} catch (NoSuchFieldError localNoSuchFieldError7) {
		}
		$SwitchMap$com$mivorio$dev130378$app163243$RepeatMode = new int[RepeatMode.values().length];
		try {
			$SwitchMap$com$mivorio$dev130378$app163243$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
		} catch (NoSuchFieldError localNoSuchFieldError8) {
		}
		try {
			$SwitchMap$com$mivorio$dev130378$app163243$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
		} catch (NoSuchFieldError localNoSuchFieldError9) {
		}
		try {
			$SwitchMap$com$mivorio$dev130378$app163243$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
		} catch (NoSuchFieldError localNoSuchFieldError10) {
		}
	}

}
