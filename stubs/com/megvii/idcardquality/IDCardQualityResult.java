// Stand-in for the Megvii ID-card quality SDK com.megvii.idcardquality.IDCardQualityResult: one frame's verdict and crops.
package com.megvii.idcardquality;

import android.graphics.Bitmap;

import com.megvii.idcardquality.bean.IDCardAttr;

public class IDCardQualityResult {
    public enum IDCardResultType {
        IDCARD_QUALITY_SUCCESS,
        IDCARD_QUALITY_FAILED_UNKNOWN,
        IDCARD_QUALITY_FAILED_NONE,
        IDCARD_QUALITY_FAILED_NOTIDCARD,
        IDCARD_QUALITY_FAILED_NOTINBOUND,
        IDCARD_QUALITY_FAILED_NOTCLEAR,
        IDCARD_QUALITY_FAILED_HAVEHIGHLIGHT,
        IDCARD_QUALITY_FAILED_HAVESHADOW,
        IDCARD_QUALITY_FAILED_NEEDFRONT,
        IDCARD_QUALITY_FAILED_NEEDBACK,
        IDCARD_QUALITY_FAILED_CONVERT
    }

    public final IDCardResultType idCardResultType;
    public final IDCardAttr attr;
    private final Bitmap cardImage;

    IDCardQualityResult(IDCardResultType idCardResultType, IDCardAttr attr, Bitmap cardImage) {
        this.idCardResultType = idCardResultType;
        this.attr = attr;
        this.cardImage = cardImage;
    }

    public boolean isValid() {
        return idCardResultType == IDCardResultType.IDCARD_QUALITY_SUCCESS;
    }

    public Bitmap croppedImageOfIDCard() {
        return cardImage;
    }

    /** The photo area of the front side: the right-hand third of the card. */
    public Bitmap croppedImageOfPortrait() {
        if (cardImage == null) {
            return null;
        }
        int left = cardImage.getWidth() * 2 / 3;
        return Bitmap.createBitmap(cardImage, left, 0, cardImage.getWidth() - left, cardImage.getHeight());
    }
}
