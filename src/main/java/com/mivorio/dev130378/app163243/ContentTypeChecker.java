package com.mivorio.dev130378.app163243;

import java.net.URLConnection;
import java.util.List;

/** Checks a response's content type, without its parameters, against a list of MIME types. */
final class ContentTypeChecker {
    static boolean hasContentType(URLConnection connection, List<String> mimeTypes) {
        String type = connection.getContentType();
        if (type == null)
            return false;
        int semicolon = type.indexOf(';');
        return mimeTypes.contains((semicolon == -1 ? type : type.substring(0, semicolon)).trim().toLowerCase());
    }
}
