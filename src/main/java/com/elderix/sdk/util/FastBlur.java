/*
 * Blurs a Bitmap with a stack blur, where each neighbour within the radius counts with a weight
 * that falls linearly with its distance from the centre, approximating a Gaussian. The work
 * happens on a mutable copy made with the source's config. Its pixel array is filtered row by row
 * and then column by column, and the second pass reads the channel arrays that the first one
 * filled. A circular stack of div samples with running in, out and total sums updates each output
 * pixel in constant time, whatever the radius.
 */
package com.elderix.sdk.util;

import android.graphics.Bitmap;

import java.lang.reflect.Array;

public class FastBlur {
    public FastBlur() {
        super();
    }

    // Stack blur: a horizontal pass into separate channel arrays, then a vertical pass back into the pixels
    public static Bitmap blur(Bitmap source, int radius) {
        Bitmap bitmap = source.copy(source.getConfig(), true);
        // A radius below 1 returns null rather than an unblurred bitmap.
        if(radius < 1) {
            return null;
        }

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        int maxX = width - 1;
        int maxY = height - 1;
        int size = width * height;
        // Window width in samples, so radius 2 gives 5.
        int div = radius + radius + 1;
        int[] reds = new int[size];
        int[] greens = new int[size];
        int[] blues = new int[size];
        int[] offsets = new int[Math.max(width, height)];
        // divSum is radius + 1, and its square is the total kernel weight: for radius 2 the
        // weights 1, 2, 3, 2, 1 add up to 9.
        int divSum = div + 1 >> 1;
        int divSumSquared = divSum * divSum;
        // Lookup table for sum divided by the total weight, sized past the largest possible sum of
        // 255 times that weight; for radius 2 that sum is 2295, under the 2304 entries.
        int[] divTable = new int[divSumSquared * 256];
        for(int i = 0; i < divSumSquared * 256; i++) {
            divTable[i] = i / divSumSquared;
        }

        int[][] stack = (int[][]) Array.newInstance(int.class, div, 3);
        int radiusPlusOne = radius + 1;
        int rowOffset = 0;
        int index = 0;
        for(int y = 0; y < height; y++) {
            int inRed = 0;
            int inGreen = 0;
            int inBlue = 0;
            int outRed = 0;
            int outGreen = 0;
            int outBlue = 0;
            int sumRed = 0;
            int sumGreen = 0;
            int sumBlue = 0;
            // Primes the window for this row: positions left of the image repeat the first pixel
            // and positions past the right edge repeat the last. Samples at or left of the centre
            // go into the out sums and samples right of it into the in sums, while the weighted
            // total uses weights radius + 1 - |k|.
            for(int k = -radius; k <= radius; k++) {
                int pixel = pixels[Math.min(maxX, Math.max(k, 0)) + index];
                int[] entry = stack[k + radius];
                entry[0] = (0xff0000 & pixel) >> 16;
                entry[1] = (0xff00 & pixel) >> 8;
                entry[2] = pixel & 0xff;
                int weight = radiusPlusOne - Math.abs(k);
                sumRed += entry[0] * weight;
                sumGreen += entry[1] * weight;
                sumBlue += weight * entry[2];
                if(k > 0) {
                    inRed += entry[0];
                    inGreen += entry[1];
                    inBlue += entry[2];
                }
                else {
                    outRed += entry[0];
                    outGreen += entry[1];
                    outBlue += entry[2];
                }
            }

            int stackPointer = radius;
            for(int x = 0; x < width; x++) {
                reds[index] = divTable[sumRed];
                greens[index] = divTable[sumGreen];
                blues[index] = divTable[sumBlue];
                // This slot holds the sample radius positions left of the centre, which leaves the
                // window and is overwritten by the incoming sample.
                int[] entry = stack[(stackPointer - radius + div) % div];
                int oldRed = entry[0];
                int oldGreen = entry[1];
                int oldBlue = entry[2];
                if(y == 0) {
                    // Index of the next column, clamped to the last column; it is computed on the
                    // first row and reused by every later row.
                    offsets[x] = Math.min(x + radius + 1, maxX);
                }

                int pixel = pixels[offsets[x] + rowOffset];
                entry[0] = (0xff0000 & pixel) >> 16;
                entry[1] = (0xff00 & pixel) >> 8;
                entry[2] = pixel & 0xff;
                int newInRed = inRed + entry[0];
                int newInGreen = inGreen + entry[1];
                int newInBlue = inBlue + entry[2];
                // The total drops the falling half (out) and gains the rising half (in plus the
                // new sample). Then the centre moves one slot, and the new centre sample moves
                // from the in sums to the out sums.
                sumRed = sumRed - outRed + newInRed;
                sumGreen = sumGreen - outGreen + newInGreen;
                sumBlue = sumBlue - outBlue + newInBlue;
                stackPointer = (stackPointer + 1) % div;
                int[] current = stack[stackPointer % div];
                outRed = outRed - oldRed + current[0];
                outGreen = outGreen - oldGreen + current[1];
                outBlue = outBlue - oldBlue + current[2];
                inRed = newInRed - current[0];
                inGreen = newInGreen - current[1];
                inBlue = newInBlue - current[2];
                index++;
            }

            rowOffset += width;
        }

        for(int x = 0; x < width; x++) {
            int inRed = 0;
            int inGreen = 0;
            int inBlue = 0;
            int outRed = 0;
            int outGreen = 0;
            int outBlue = 0;
            int sumRed = 0;
            int sumGreen = 0;
            int sumBlue = 0;
            // rowStart is in pixel units, and at step k it holds min(k, maxY) * width; negative
            // values are clamped to 0, so the window repeats the top row above the image and the
            // last row below it.
            int rowStart = -radius * width;
            int k = -radius;
            while(k <= radius) {
                int position = Math.max(0, rowStart) + x;
                int[] entry = stack[k + radius];
                entry[0] = reds[position];
                entry[1] = greens[position];
                entry[2] = blues[position];
                int weight = radiusPlusOne - Math.abs(k);
                int red = reds[position];
                int green = greens[position];
                int blue = blues[position];
                if(k > 0) {
                    inRed += entry[0];
                    inGreen += entry[1];
                    inBlue += entry[2];
                }
                else {
                    outRed += entry[0];
                    outGreen += entry[1];
                    outBlue += entry[2];
                }

                if(k < maxY) {
                    rowStart += width;
                }

                k++;
                sumBlue = blue * weight + sumBlue;
                sumGreen = green * weight + sumGreen;
                sumRed = red * weight + sumRed;
            }

            int stackPointer = radius;
            int position = x;
            for(int y = 0; y < height; y++) {
                // Keeps the alpha byte of the pixel still stored in the array and replaces red,
                // green and blue with the averaged values.
                pixels[position] = ~0xffffff & pixels[position] | divTable[sumRed] << 16 | divTable[sumGreen] << 8 | divTable[sumBlue];
                int[] entry = stack[(stackPointer - radius + div) % div];
                int oldRed = entry[0];
                int oldGreen = entry[1];
                int oldBlue = entry[2];
                if(x == 0) {
                    // Start index of the row radius + 1 below, clamped to the last row and cached
                    // while processing the first column.
                    offsets[y] = Math.min(y + radiusPlusOne, maxY) * width;
                }

                int pixelIndex = offsets[y] + x;
                entry[0] = reds[pixelIndex];
                entry[1] = greens[pixelIndex];
                entry[2] = blues[pixelIndex];
                int newInRed = inRed + entry[0];
                int newInGreen = inGreen + entry[1];
                int newInBlue = inBlue + entry[2];
                sumRed = sumRed - outRed + newInRed;
                sumGreen = sumGreen - outGreen + newInGreen;
                sumBlue = sumBlue - outBlue + newInBlue;
                stackPointer = (stackPointer + 1) % div;
                int[] current = stack[stackPointer];
                outRed = outRed - oldRed + current[0];
                outGreen = outGreen - oldGreen + current[1];
                outBlue = outBlue - oldBlue + current[2];
                inRed = newInRed - current[0];
                inGreen = newInGreen - current[1];
                inBlue = newInBlue - current[2];
                position += width;
            }
        }

        // Writes the result into the copy, which is returned; the source bitmap is not changed.
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
