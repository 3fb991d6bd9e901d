package com.mivorio.dev130378.app163243;
