/*
 * Checks PSong's save format and its link to PPlayer. Reading a song back restores its sizes,
 * instrument, sequence and pattern data, and also mirrors them into the player's flat song array
 * at per-track offsets. The second test fills 32 patterns with random bytes and compares every
 * cell after the round trip. The third starts the player and checks that it keeps emitting channel
 * values through edits made while it plays.
 */
package bridatia;

import static bridatia.PPlayer.DIST_THRESHOLD;
import static bridatia.PPlayer.PAT_BEGIN;
import static bridatia.PPlayer.SAMPLES_PER_TICK;
import static bridatia.PPlayer.SEQ_BEGIN;
import static bridatia.PPlayer.TRACK_SIZE;
import static bridatia.PPlayer.VOLUME;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

import valvivo.engine.Signal;

class PSongTest {

	@Test
	void writeThenReadRestoresTheSongAndMirrorsItIntoThePlayer() throws IOException {
		PSong song = new PSong(new PPlayer(new Signal()));
		song.setNumTracks(3);
		song.setSeqLength(4);
		song.setPatLength(6);
		song.setInsData(2, VOLUME, 17);
		// pattern 5 is used twice and written once; pattern 7 follows it in the file
		song.setSeqData(2, 0, 5);
		song.setSeqData(2, 1, 7);
		song.setSeqData(2, 2, 5);
		song.setPatData(2, 5, 3, 60);
		song.setPatData(2, 7, 5, 1);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		song.write(out);

		PPlayer player = new PPlayer(new Signal());
		PSong read = new PSong(player);
		// A fresh player backs the song being read, so every value in the player array below can
		// only have come from read.
		read.read(new ByteArrayInputStream(out.toByteArray()));

		assertEquals(3, read.getNumTracks());
		assertEquals(4, read.getSeqLength());
		assertEquals(6, read.getPatLength());
		assertEquals(17, read.getInsData(2, VOLUME));
		assertEquals(7, read.getSeqData(2, 1));
		assertEquals(5, read.getSeqData(2, 2));
		assertEquals(60, read.getPatData(2, 5, 3));
		assertEquals(1, read.getPatData(2, 7, 5));

		// PAT_LENGTH is read through the class, so it is shared by all players. The offsets below
		// use it, 6, as the pattern stride.
		assertEquals(6, PPlayer.PAT_LENGTH);
		// Each track takes TRACK_SIZE entries. Pattern p, position q sits at PAT_BEGIN + p * 6 +
		// q: pattern 5, position 3 gives 33, and pattern 7, position 5 gives 47.
		int track = 2 * TRACK_SIZE;
		assertEquals(17, player.song[track + VOLUME]);
		assertEquals(7, player.song[track + SEQ_BEGIN + 1]);
		assertEquals(60, player.song[track + PAT_BEGIN + 5 * 6 + 3]);
		assertEquals(1, player.song[track + PAT_BEGIN + 7 * 6 + 5]);
	}

	@Test
	void readFillsEveryPatternOfASongThatDoesNotCompress() throws IOException {
		PSong song = new PSong(new PPlayer(new Signal()));
		song.setNumTracks(1);
		song.setPatLength(128);
		// A fixed seed makes any mismatch repeat. Sequence step n plays pattern n, so all 32
		// patterns are referenced.
		Random random = new Random(7);
		for (int ptrn = 0; ptrn < 32; ptrn++) {
			song.setSeqData(0, ptrn, ptrn);
			for (int pos = 0; pos < 128; pos++)
				song.setPatData(0, ptrn, pos, random.nextInt(256));
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		song.write(out);

		PSong read = new PSong(new PPlayer(new Signal()));
		read.read(new ByteArrayInputStream(out.toByteArray()));
		for (int ptrn = 0; ptrn < 32; ptrn++)
			for (int pos = 0; pos < 128; pos++)
				assertEquals(song.getPatData(0, ptrn, pos), read.getPatData(0, ptrn, pos), ptrn + "/" + pos);
	}

	@Test
	void thePlayerKeepsRenderingThroughEditsWhilePlaying() throws InterruptedException {
		AtomicInteger samples = new AtomicInteger();
		PPlayer player = new PPlayer(new Signal() {
			@Override
			public void channel(int id, float value) {
				// Every channel call from the player bumps this count, which serves as evidence
				// that rendering goes on.
				samples.incrementAndGet();
			}
		});
		PSong song = new PSong(player);
		song.setNumTracks(1);
		// Note 60 at position 0 of pattern 0 on track 0, so there is a note to play.
		song.setPatData(0, 0, 0, 60);
		player.start();
		try {
			// a sounding note folded at a threshold of 0, then a track added while playing
			song.setInsData(0, DIST_THRESHOLD, 0);
			assertRendering(samples);
			song.setNumTracks(2);
			assertRendering(samples);
		} finally {
			// Stops the player even when an assertion fails.
			player.stop();
		}
	}

	private static void assertRendering(AtomicInteger samples) throws InterruptedException {
		int before = samples.get();
		Thread.sleep(600);
		// Over 600 ms, more than SAMPLES_PER_TICK channel calls must arrive after each edit.
		assertTrue(samples.get() > before + SAMPLES_PER_TICK, before + " -> " + samples.get());
	}
}
