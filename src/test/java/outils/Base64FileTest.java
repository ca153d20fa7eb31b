/*
 * Writes 3000 seeded random bytes to a file, encodes them with Base64FileEncoder.main, checks that
 * every line but the last is 72 characters long, decodes with Base64FileDecoder.main, and compares
 * the bytes that come back.
 */
package outils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Encodage puis decodage Base64 d'un fichier par les outils en ligne de commande.
 */
public class Base64FileTest {

	@Rule
	public TemporaryFolder mFolder = new TemporaryFolder();

	private byte[] roundTrip(byte[] pData) throws Exception {
		File lIn = mFolder.newFile();
		File lEncoded = mFolder.newFile();
		File lBack = mFolder.newFile();
		Files.write(lIn.toPath(), pData);
		Base64FileEncoder.main(new String[] {lIn.getPath(), lEncoded.getPath()});
		List<String> lLines = Files.readAllLines(lEncoded.toPath());
		// The last line is skipped because it holds the remainder: 3000 bytes give 4000
		// characters, which is 55 lines of 72 plus one line of 40.
		for (int i = 0; i < lLines.size() - 1; i++) {
			assertEquals(72, lLines.get(i).length());
		}
		Base64FileDecoder.main(new String[] {lEncoded.getPath(), lBack.getPath()});
		return Files.readAllBytes(lBack.toPath());
	}

	@Test
	public void binaryFileComesBackByteForByte() throws Exception {
		byte[] lData = new byte[3000];
		// The fixed seed gives the same data on every run.
		new Random(7).nextBytes(lData);
		assertArrayEquals(lData, roundTrip(lData));
	}
}
