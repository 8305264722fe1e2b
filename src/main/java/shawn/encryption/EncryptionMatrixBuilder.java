/*
 * Walks a longitude/latitude grid in 0.005-degree steps, encrypts each point with LonLatEncryption
 * and prints the original point with its offset, tab-separated, one line per point.
 */
package shawn.encryption;

import shawn.projection.LonLatPoint;

public class EncryptionMatrixBuilder {

	public static void main(String[] args) {
		LonLatEncryption lle = new LonLatEncryption();
		double beginX = 115.375;
		double endX = 117.500;
		double beginY = 39.415;
		double endY = 41.085;

		double stepLon = 0.005;
		double stepLat = 0.005;

		for (double x = beginX; x <= endX; x += stepLon) {
			for (double y = beginY; y <= endY; y += stepLat) {
				LonLatPoint p0 = new LonLatPoint(x, y);
				LonLatPoint p1 = lle.encrypt(p0);
				// The offset is the encrypted point minus the original, so each line records the
				// shift that encryption applies at that grid position.
				LonLatPoint delta = new LonLatPoint(p1.lon - p0.lon, p1.lat - p0.lat);
				System.out.println(p0 + "\t" + delta);
			}
		}
	}
}
