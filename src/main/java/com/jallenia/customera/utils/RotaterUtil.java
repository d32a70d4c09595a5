/*
 * Rotates NV21 frames clockwise by 90, 180 or 270 degrees into new arrays. Each rotation remaps
 * the width*height Y plane, then moves the interleaved chroma bytes that follow it in two-byte
 * pairs that keep their internal order.
 */
package com.jallenia.customera.utils;

public class RotaterUtil {
    public static byte[] rotateNv21(byte[] src, int width, int height, int degree) {
        switch (degree) {
            case 90:
                return rotateNv21By90(src, width, height);
            case 270:
                return rotateNv21By270(src, width, height);
            case 180:
                return rotateNv21By180(src, width, height);
            default:
                // Other angles, 0 included, return src itself, not a copy.
                return src;
        }
    }

    public static byte[] rotateNv21By90(byte[] src, int width, int height) {
        // Output for 90 and 270 is height wide and width tall; src needs width*height*3/2 bytes.
        byte[] dst = new byte[width * height * 3 / 2];
        int srcIndex = 0;
        int dstIndex = 0;
        int uvStart = width * height;
        int uvEnd = uvStart + width * height / 2 - 1;
        // Y 旋转
        for (int i = 0; i < width; i++) {
            // Each source column, read bottom to top, becomes an output row: width 4, height 2
            // starts with src[4], src[0].
            for (int j = height - 1; j >= 0; j--) {
                srcIndex = j * width + i;
                dst[dstIndex++] = src[srcIndex];
            }
        }
        // UV 旋转
        dstIndex = uvEnd;
        // Fills chroma backwards from the end, second byte of each pair first, so pair order is
        // kept.
        for (int i = width - 1; i > 0; i -= 2) {
            for (int j = 0; j < height / 2; j++) {
                srcIndex = uvStart + j * width + i;
                dst[dstIndex--] = src[srcIndex];
                dst[dstIndex--] = src[srcIndex - 1];
            }
        }
        return dst;
    }

    public static byte[] rotateNv21By180(byte[] src, int width, int height) {
        int ySize = width * height;
        byte[] dst = new byte[ySize * 3 / 2];
        int dstIndex = 0;
        // Y 旋转
        for (int i = ySize - 1; i >= 0; i--) {
            dst[dstIndex++] = src[i];
        }
        int uvEnd = ySize * 3 / 2 - 1;
        // UV 旋转
        for (int i = uvEnd; i >= ySize; i -= 2) {
            // With ySize 8, the last pair src[10], src[11] lands first, at dst[8], dst[9].
            dst[dstIndex++] = src[i - 1];
            dst[dstIndex++] = src[i];
        }
        return dst;
    }

    public static byte[] rotateNv21By270(byte[] src, int width, int height) {
        int ySize = width * height;
        int uvSize = width * height / 2;
        byte[] dst = new byte[ySize + uvSize];
        int srcIndex = 0;
        int dstIndex = 0;
        // 旋转Y分量
        for (int x = width - 1; x >= 0; x--) {
            // Columns are taken right to left and read top to bottom, mirroring the 90-degree
            // walk.
            for (int y = 0; y < height; y++) {
                srcIndex = y * width + x;
                dst[dstIndex++] = src[srcIndex];
            }
        }
        // 旋转UV分量（每次跳2个字节）
        dstIndex = ySize;
        for (int col = width - 1; col > 0; col -= 2) {
            srcIndex = ySize;
            for (int row = 0; row < height / 2; row++) {
                dst[dstIndex++] = src[srcIndex + col - 1];
                dst[dstIndex++] = src[srcIndex + col];
                srcIndex += width;
            }
        }
        return dst;
    }
}
