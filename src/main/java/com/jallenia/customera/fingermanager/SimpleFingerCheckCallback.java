package com.jallenia.customera.fingermanager;

/**
 * 为避免 实现 IonFingerCallback 之后 需要实现改类的所有方法 为空的方法无意义的引用
 * 提供改类，选择性的实现不同效果
 */
public abstract class SimpleFingerCheckCallback implements IonFingerCallback {
    /**
     * Only success and failure get empty defaults; subclasses still implement onStart, onCancel
     * and onError.
     */
    @Override
    public void onSucceeded(String result) {
    }

    @Override
    public void onFailed() {
    }

}
