package com.obvefen.net;

import com.obvefen.net.request.RequestKind;

/**
 * The kind of a places request, and of the last places answer kept on the extension.
 */
public enum RequestType implements RequestKind {
    MP_FETCH_VENUE,
    MP_FETCH_GIFTBOX,
    MP_CHECK_IN,
    MP_CLAIM_GIFTBOX,
    MP_GIFTBOX_INFO,
    MP_TRACK,
    MP_TRACK_SEEN,
    MP_REPORT
}
