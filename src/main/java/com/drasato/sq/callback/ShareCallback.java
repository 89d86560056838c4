/*
 * Serializable callback that receives a SHARE_MEDIA platform value in onResult.
 */
package com.drasato.sq.callback;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.Serializable;

public interface ShareCallback extends Serializable {

    void onResult(SHARE_MEDIA share_media);
}
