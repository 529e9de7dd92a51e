/*
 * Checks the cover-scaling calculation. The source is scaled with its aspect ratio kept, to the
 * smallest size that still fills the container in both width and height.
 */
package com.fm.libcore4all.utils;

import static org.junit.jupiter.api.Assertions.*;

import com.fm.libcore4all.core.PointFM;

import org.junit.jupiter.api.Test;

class ImageUtilsAllTest {

    private static void assertCover(double width, double height, double containerWidth, double containerHeight,
                                    double sourceWidth, double sourceHeight) throws Throwable {
        PointFM size = ImageUtilsAll.getInstance().getSizeBiggerThanContainerSize(
                containerWidth, containerHeight, new PointFM(sourceWidth, sourceHeight));
        assertEquals(width, size.getX(), 1e-9);
        assertEquals(height, size.getY(), 1e-9);
    }

    @Test
    void coversContainerKeepingAspectRatio() throws Throwable {
        // For 400x400 in 800x600 the factor is max(800/400, 600/400) = 2, giving 800x800. For
        // 100x200 it is max(8, 3) = 8, giving 800x1600. For 200x100 in 600x500 it is max(3, 5) =
        // 5, giving 1000x500.
        assertCover(800, 800, 800, 600, 400, 400);
        assertCover(800, 1200, 800, 600, 200, 300);
        assertCover(1200, 600, 800, 600, 400, 200);
        assertCover(600, 800, 600, 800, 300, 400);
        assertCover(1000, 500, 600, 500, 200, 100);
        assertCover(800, 1600, 800, 600, 100, 200);
    }
}
