/*
 * Stand-in for the Smaato ad SDK's AdDimension, an ad service that is not rebuilt here. Only the
 * value the app uses.
 */
package com.smaato.soma;

public enum AdDimension {
    MEDIUMRECTANGLE
}
