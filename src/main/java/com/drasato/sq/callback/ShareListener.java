/*
 * Receives a share result as its SHARE_MEDIA platform; being Serializable, instances can be put
 * into an Intent or Bundle.
 */
package com.drasato.sq.callback;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.Serializable;

public interface ShareListener extends Serializable {

    void onResult(SHARE_MEDIA share_media);

}
