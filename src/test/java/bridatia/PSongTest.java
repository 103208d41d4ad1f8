package bridatia;

import static bridatia.PPlayer.PAT_BEGIN;
import static bridatia.PPlayer.SEQ_BEGIN;
import static bridatia.PPlayer.TRACK_SIZE;
import static bridatia.PPlayer.VOLUME;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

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
		read.read(new ByteArrayInputStream(out.toByteArray()));

		assertEquals(3, read.getNumTracks());
		assertEquals(4, read.getSeqLength());
		assertEquals(6, read.getPatLength());
		assertEquals(17, read.getInsData(2, VOLUME));
		assertEquals(7, read.getSeqData(2, 1));
		assertEquals(5, read.getSeqData(2, 2));
		assertEquals(60, read.getPatData(2, 5, 3));
		assertEquals(1, read.getPatData(2, 7, 5));

		assertEquals(6, PPlayer.PAT_LENGTH);
		int track = 2 * TRACK_SIZE;
		assertEquals(17, player.song[track + VOLUME]);
		assertEquals(7, player.song[track + SEQ_BEGIN + 1]);
		assertEquals(60, player.song[track + PAT_BEGIN + 5 * 6 + 3]);
		assertEquals(1, player.song[track + PAT_BEGIN + 7 * 6 + 5]);
	}
}
