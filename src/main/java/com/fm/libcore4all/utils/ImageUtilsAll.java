/*
 * Computes the smallest size that keeps an image's aspect ratio while covering a container in both
 * dimensions, through a lazily created instance that reset() discards.
 */
package com.fm.libcore4all.utils;

import com.fm.libcore4all.core.PointFM;

public class ImageUtilsAll {

    private static ImageUtilsAll imageUtils = null;

    public static ImageUtilsAll getInstance() {
        if (imageUtils == null) {
            imageUtils = new ImageUtilsAll();
        }
        return imageUtils;
    }

    /**
     * Clears the shared instance and always returns null; the next getInstance builds a new one.
     */
    public static ImageUtilsAll reset() {
        imageUtils = null;
        return imageUtils;
    }

    private ImageUtilsAll(){}

    /**
     * Fits the container's longer side first and scales the other by the source ratio; if that
     * side falls short, it fits the other side instead. Example: container 800x600 with source
     * 400x200 gives height 800*200/400 = 400, which is below 600, so height becomes 600 and width
     * 600*400/200 = 1200. A zero source X or Y gives infinite or NaN sizes.
     */
    public PointFM getSizeBiggerThanContainerSize(
            final double parentContainerWidth,
            final double parentContainerHeight,
            final PointFM bgImageSourceSize
    ) throws Throwable {
        PointFM result = null;
        double newBgImageWidth = 0;
        double newBgImageHeight = 0;
        if (parentContainerWidth >= parentContainerHeight) {
            newBgImageWidth = parentContainerWidth;
            newBgImageHeight = (parentContainerWidth*bgImageSourceSize.getY()) / bgImageSourceSize.getX();
            if (newBgImageHeight < parentContainerHeight) {
                newBgImageHeight = parentContainerHeight;
                newBgImageWidth = (parentContainerHeight * bgImageSourceSize.getX()) / bgImageSourceSize.getY();
            }
        } else {
            newBgImageHeight = parentContainerHeight;
            newBgImageWidth = (parentContainerHeight * bgImageSourceSize.getX()) / bgImageSourceSize.getY();
            if (newBgImageWidth < parentContainerWidth) {
                newBgImageWidth = parentContainerWidth;
                newBgImageHeight = (parentContainerWidth * bgImageSourceSize.getY()) / bgImageSourceSize.getX();
            }
        }
        result = new PointFM(newBgImageWidth, newBgImageHeight);
        return result;
    }



}
