/*
 * Holds an editable song of 128 tracks, each with an instrument block, a 128-entry sequence of
 * pattern numbers and 128 patterns of 128 steps, and mirrors it into a player's flat song array.
 * Setters that affect playback call update(), which publishes the sizes to the player's statics.
 * It also copies the active tracks' instruments, sequences and referenced patterns into the layout
 * the player reads. write() and read() store the song as gzip data, and read() ends with update(),
 * so a loaded song is heard at once.
 */
package bridatia;

import static bridatia.PPlayer.*;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class PSong {
	/**
	 * ticksPerBeat and the caret column are only kept for callers and never reach the player.
	 */
	private int numTracks = 8, seqLength = 32, patLength = 32, ticksPerBeat = 4;

	private final byte[][] ins = new byte[128][INSTRUMENT_SIZE];
	private final byte[][] seq = new byte[128][128];
	private final byte[][][] pat = new byte[128][128][128];

	private final PPlayer player;
	private int caretColumn;

	public PSong(PPlayer player) {
		this.player = player;

		// All 128 tracks get the defaults, not just the active ones; each call runs update(),
		// which copies the first numTracks tracks every time.
		for (int track = 0; track < 128; track++) {
			setInsData(track, OSC1_TYPE, 1);
			setInsData(track, OSC1_PITCH, 0);
			setInsData(track, OSC1_FINE, -2);
			setInsData(track, OSC2_TYPE, 1);
			setInsData(track, OSC1_OSC2_FM, 0);
			setInsData(track, OSC1_OSC2_PM, 0);
			setInsData(track, OSC2_PITCH, 0);
			setInsData(track, OSC2_FINE, 2);
			setInsData(track, OSC_MIX, 0);
			setInsData(track, OSC_SYNC, 1);
			setInsData(track, ENV_ATTACK, 1);
			setInsData(track, ENV_DECAY, 8);
			setInsData(track, ENV_SUSTAIN, 56);
			setInsData(track, ENV_RELEASE, 8);
			setInsData(track, ENV_OSC_FM, 0);
			setInsData(track, ENV_FILTER_FM, 0);
			setInsData(track, LFO_RATE, 0);
			setInsData(track, LFO_OSC_FM, 0);
			setInsData(track, LFO_FILTER_FM, 0);
			setInsData(track, FILTER_TYPE, 0);
			setInsData(track, FILTER_FREQ, 64);
			setInsData(track, FILTER_RES, 64);
			setInsData(track, DIST_GAIN, 0);
			setInsData(track, DIST_THRESHOLD, 64);
			setInsData(track, VOLUME, 32);
			setInsData(track, PAN, 0);
			setInsData(track, DELAY_LEFT_DUR, 2);
			setInsData(track, DELAY_RIGHT_DUR, 3);
			setInsData(track, DELAY_FEEDBACK, 8);
			setInsData(track, DELAY_MIX, 8);
		}

	}

	public int getNumTracks() {
		return numTracks;
	}

	public void setNumTracks(int numTracks) {
		this.numTracks = numTracks;
		update();
	}

	public int getInsData(int track, int pos) {
		return ins[track][pos];
	}

	public void setInsData(int track, int pos, int val) {
		ins[track][pos] = (byte) val;
		update();
	}

	public int getSeqLength() {
		return seqLength;
	}

	public void setSeqLength(int seqLength) {
		this.seqLength = seqLength;
		update();
	}

	public int getSeqData(int track, int pos) {
		return seq[track][pos];
	}

	public void setSeqData(int track, int pos, int val) {
		seq[track][pos] = (byte) val;
		update();
	}

	public int getPatLength() {
		return patLength;
	}

	public void setPatLength(int patLength) {
		this.patLength = patLength;
		update();
	}

	public int getPatData(int track, int ptrn, int pos) {
		return pat[track][ptrn][pos];
	}

	public void setPatData(int track, int ptrn, int pos, int val) {
		pat[track][ptrn][pos] = (byte) val;
		update();
	}

	public int getTicksPerBeat() {
		return ticksPerBeat;
	}

	public void setTicksPerBeat(int ticksPerBeat) {
		this.ticksPerBeat = ticksPerBeat;
	}

	public int getCaretColumn() {
		return caretColumn;
	}

	public void setCaretColumn(int caretColumn) {
		this.caretColumn = caretColumn;
	}

	private void update() {
		// Changing these statics also changes what the running player loops over on its next pass,
		// up to the track count it started with.
		PPlayer.NUM_TRACKS = numTracks;
		PPlayer.SEQ_LENGTH = seqLength;
		PPlayer.PAT_LENGTH = patLength;
		// Recomputed so the LFO rate stays in cycles per pattern when the pattern length changes.
		PPlayer.SAMPLES_PER_PATTERN = SAMPLES_PER_TICK * patLength;

		for (int track = 0; track < numTracks; track++) {
			int tofs = track * TRACK_SIZE;
			for (int ins = 0; ins < INSTRUMENT_SIZE; ins++)
				player.song[tofs + ins] = this.ins[track][ins];
			for (int seq = 0; seq < seqLength; seq++) {
				int sofs = tofs + SEQ_BEGIN + seq;
				player.song[sofs] = this.seq[track][seq];
				int ptrn = this.seq[track][seq];
				// Pattern p lands at PAT_BEGIN + p * patLength, the layout the player indexes with
				// the PAT_LENGTH set above. Only patterns named in the sequence are copied, and a
				// pattern named twice is copied twice.
				int pofs = tofs + PAT_BEGIN + ptrn * patLength;
				for (int pat = 0; pat < patLength; pat++)
					player.song[pofs + pat] = this.pat[track][ptrn][pat];
			}
		}
	}

	public void write(OutputStream out) throws IOException {
		GZIPOutputStream gzip = new GZIPOutputStream(out);

		// The header is three single bytes, so each count is stored as its low 8 bits.
		gzip.write(numTracks);
		gzip.write(seqLength);
		gzip.write(patLength);

		for (int track = 0; track < numTracks; track++) {
			Set<Integer> visited = new HashSet<>();

			gzip.write(ins[track]);
			gzip.write(seq[track], 0, seqLength);

			// Each distinct pattern is written once, in order of first use; pattern numbers are
			// not stored, so read() must rebuild the same order from the sequence bytes it has
			// just read.
			for (int pos = 0; pos < seqLength; pos++) {
				int ptn = seq[track][pos];
				if (!visited.contains(ptn)) {
					visited.add(ptn);
					gzip.write(pat[track][ptn], 0, patLength);
				}
			}
		}
		// Closing writes the gzip trailer and closes the given stream as well.
		gzip.close();
	}

	public void read(InputStream in) throws IOException {
		GZIPInputStream gzip = new GZIPInputStream(in);

		numTracks = gzip.read();
		seqLength = gzip.read();
		patLength = gzip.read();

		for (int track = 0; track < numTracks; track++) {
			Set<Integer> visited = new HashSet<>();

			// readNBytes stops early only at end of stream, leaving the rest of the array as it
			// was.
			gzip.readNBytes(ins[track], 0, INSTRUMENT_SIZE);
			gzip.readNBytes(seq[track], 0, seqLength);

			for (int pos = 0; pos < seqLength; pos++) {
				int ptn = seq[track][pos];
				if (!visited.contains(ptn)) {
					visited.add(ptn);
					gzip.readNBytes(pat[track][ptn], 0, patLength);
				}
			}
		}
		gzip.close();
		// Pushes the loaded sizes and data to the player; tracks beyond the new numTracks keep
		// their old contents here.
		update();
	}
}
