package com.obreto.tipsamoradistancia.consejos.relacion.a.distancia;

/**
 * The largest bitmap a hardware canvas takes, 0 until MaxTextureSizeLinearLayout reads it.
 */
final class TextureLimits {
	static int maxBitmapWidth;
	static int maxBitmapHeight;
}
