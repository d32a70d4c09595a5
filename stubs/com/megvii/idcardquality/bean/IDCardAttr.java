// Stand-in for the Megvii ID-card quality SDK com.megvii.idcardquality.bean.IDCardAttr: attributes of a found card.
package com.megvii.idcardquality.bean;

public class IDCardAttr {
    public enum IDCardSide {
        IDCARD_SIDE_FRONT,
        IDCARD_SIDE_BACK
    }

    public IDCardSide side;

    public IDCardAttr(IDCardSide side) {
        this.side = side;
    }
}
