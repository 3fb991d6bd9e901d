package com.mivorio.dev130378.app163243;

final class ShowDialogRunnable implements Runnable {

    final /* synthetic */ Radio5547 radio;
    final /* synthetic */ AudioItem item;

    ShowDialogRunnable(Radio5547 paramRadio, AudioItem paramAudioItem) {
        radio = paramRadio;
        item = paramAudioItem;
    }

    public final void run() {
        radio.removeDialog(3);
        Radio5547.access$4200(radio);
        Radio5547.access$5000(radio);
        // Shows the dialog with only the item title and art. Every other text field is cleared.
        radio.titleText = item.getTitle();
        radio.artistText = "";
        radio.albumText = "";
        radio.genreText = "";
        radio.listenerInfo = "";
        radio.artUrl = item.getArtUrl();
        Radio5547.access$4600(radio);
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }

}
