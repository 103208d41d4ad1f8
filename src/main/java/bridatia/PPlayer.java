/*
 * Synthesizes a multi-track song in real time and streams it to the sound card as 16-bit stereo
 * PCM. The song array holds, for each track, an instrument block, a sequence of pattern numbers
 * and the pattern steps. run() walks the sequence positions and pattern steps, renders one tick of
 * samples per track, sums the tracks into one buffer and writes it to the line. Each track passes
 * through oscillators, envelope, distortion, filter, pan and delay. start() and stop() drive the
 * render thread through a shared flag and a semaphore, and the track count and length statics are
 * reread on every pass.
 */
package bridatia;

import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.SourceDataLine;

import valvivo.engine.Signal;

public class PPlayer implements Runnable {
	/**
	 * Flat song image with one TRACK_SIZE block per track: instrument bytes at 0, sequence bytes
	 * at SEQ_BEGIN, and step s of pattern p at PAT_BEGIN + p * PAT_LENGTH + s. Instrument bytes
	 * are reread every tick, so writes here are heard within one tick.
	 */
	public byte[] song = new byte[128 * TRACK_SIZE];

	public static final float SAMPLE_RATE = 44100;

	/**
	 * At 44100 Hz, 5292 samples make a tick of 0.12 s, and one pattern step lasts one tick.
	 */
	public static int SAMPLES_PER_TICK = 5292;

	public static volatile int NUM_TRACKS = 8, SEQ_LENGTH = 32, PAT_LENGTH = 32, SAMPLES_PER_PATTERN = SAMPLES_PER_TICK * PAT_LENGTH;

	/**
	 * BUFFER_SIZE is one tick of 4-byte stereo frames and is fixed when the class loads. Each
	 * delay ring holds 0x40000 samples, and DELAY_MASK wraps indexes into it.
	 */
	public static final int INSTRUMENT_SIZE = 32, SEQ_BEGIN = INSTRUMENT_SIZE, PAT_BEGIN = SEQ_BEGIN + 128, TRACK_SIZE = PAT_BEGIN + 128 * 128,
			BUFFER_SIZE = SAMPLES_PER_TICK * 4, DELAY_SIZE = 0x40000, DELAY_MASK = 0x3FFFF;

	public static final int OSC1_TYPE = 0, OSC1_PITCH = 1, OSC1_FINE = 2, OSC1_OSC2_PM = 3, OSC1_OSC2_FM = 4, OSC2_TYPE = 5, OSC2_PITCH = 6, OSC2_FINE = 7,
			OSC_MIX = 8, OSC_SYNC = 9, ENV_ATTACK = 10, ENV_DECAY = 11, ENV_SUSTAIN = 12, ENV_RELEASE = 13, ENV_OSC_FM = 14, ENV_FILTER_FM = 15, LFO_RATE = 16,
			LFO_OSC_FM = 17, LFO_FILTER_FM = 18, FILTER_TYPE = 19, FILTER_FREQ = 20, FILTER_RES = 21, DIST_GAIN = 22, DIST_THRESHOLD = 23, VOLUME = 24,
			PAN = 25, DELAY_LEFT_DUR = 26, DELAY_RIGHT_DUR = 27, DELAY_FEEDBACK = 28, DELAY_MIX = 29;

	public static final float PI2 = (float) (Math.PI * 2);

	private final AtomicBoolean play = new AtomicBoolean();
	private final Semaphore lineWait = new Semaphore(0);
	private final Signal signal;

	public PPlayer(Signal signal) {
        this.signal = signal;
    }

	/**
	 * Blocks until run() has opened the line and loaded instruments, so start() returns only once
	 * playback can begin, or once run() has failed.
	 */
	public void start() {
		if (play.compareAndSet(false, true)) {
			// A run that fails after signalling readiness releases a second permit, so leftovers
			// are dropped here and the wait below really waits for the new thread.
			lineWait.drainPermits();
			new Thread(this).start();
			lineWait.acquireUninterruptibly();
		}
	}

	/**
	 * Only clears the flag; the render loop notices it between ticks, exits and closes the line.
	 */
	public void stop() {
		play.compareAndSet(true, false);
	}

	@Override
	public void run() {
		SourceDataLine line = null;
		try {
			// 44.1 kHz, 16-bit, two channels, four bytes per frame, little-endian, matching the
			// byte order the render loop writes.
			AudioFormat format = new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, SAMPLE_RATE, 16, 2, 4, SAMPLE_RATE, false);
			line = AudioSystem.getSourceDataLine(format);
			line.open(format, BUFFER_SIZE);
			line.start();

			// The integer part of envStage is the stage and its fraction is the position within
			// it; envOut blends envLevel[stage] toward envLevel[stage + 1]. The stages are attack
			// from 0 to 1, decay from 1 to sustain, hold (rate 0), release from the note-off level
			// to 0, then idle at 0.
			float[] envStage = new float[NUM_TRACKS], envOut = new float[NUM_TRACKS];
			float[][] envLevel = new float[NUM_TRACKS][6], envRate = new float[NUM_TRACKS][5];

			float[] lfoPhase = new float[NUM_TRACKS], osc1Phase = new float[NUM_TRACKS], osc2Phase = new float[NUM_TRACKS],
					osc1Rate = new float[NUM_TRACKS], osc2Rate = new float[NUM_TRACKS];

			// Filter slots are low, high, band and notch (low + high); FILTER_TYPE picks the
			// output slot, so it must lie in 0..3.
			float[][] filter = new float[NUM_TRACKS][4];

			float[][] delayL = new float[NUM_TRACKS][DELAY_SIZE], delayR = new float[NUM_TRACKS][DELAY_SIZE];
			int delay[] = new int[NUM_TRACKS];

			byte[] ins = new byte[INSTRUMENT_SIZE], out = new byte[BUFFER_SIZE];

			for (int trk = 0, ofs = 0; trk < NUM_TRACKS; trk++, ofs += TRACK_SIZE) {
				for (int cnt = 0; cnt < INSTRUMENT_SIZE; cnt++)
					ins[cnt] = song[ofs + cnt];
				// Stage 4 has rate 0 and level 0, so every track starts silent until a note
				// arrives.
				envStage[trk] = 4;
				envLevel[trk][1] = 1;
				envLevel[trk][2] = ins[ENV_SUSTAIN] / 64f;
				envRate[trk][0] = dur(ins[ENV_ATTACK]);
				envRate[trk][1] = dur(ins[ENV_DECAY]);
				envRate[trk][3] = dur(ins[ENV_RELEASE]);
			}

			lineWait.release();

			while (play.get()) {
				// Each pass of the inner loop is one step of every track; play is checked at each
				// step, so stop() takes effect within a tick.
				for (int seq = 0; seq < SEQ_LENGTH && play.get(); seq++) {
					for (int pat = 0; pat < PAT_LENGTH && play.get(); pat++) {
						for (int cnt = 0; cnt < BUFFER_SIZE; cnt++)
							out[cnt] = 0;

						// Tracks added while playing have no state yet and sound from the next start().
						for (int trk = 0, ofs = 0; trk < Math.min(NUM_TRACKS, envStage.length); trk++, ofs += TRACK_SIZE) {
							for (int cnt = 0; cnt < INSTRUMENT_SIZE; cnt++)
								ins[cnt] = song[ofs + cnt];
							// A step value of 1 releases the note, a value above 1 starts that
							// note, and 0 or less leaves the envelope alone.
							int idx = song[ofs + PAT_BEGIN + song[ofs + SEQ_BEGIN + seq] * PAT_LENGTH + pat];
							if (idx == 1 && envStage[trk] < 3) {
								envLevel[trk][3] = envOut[trk];
								envStage[trk] = 3;
							} else if (idx > 1) {
								// OSC_SYNC 0 restarts both oscillators at phase 0 on each note,
								// while 1 keeps their phase running.
								osc1Phase[trk] *= ins[OSC_SYNC];
								osc2Phase[trk] *= ins[OSC_SYNC];
								osc1Rate[trk] = freq(idx, ins[OSC1_PITCH], ins[OSC1_FINE]);
								osc2Rate[trk] = freq(idx, ins[OSC2_PITCH], ins[OSC2_FINE]);
								// Decay can overshoot into a fraction of stage 2, which then never
								// moves; setting level 3 to sustain keeps a held note exactly at
								// sustain whatever that fraction is.
								envLevel[trk][3] = envLevel[trk][2];
								envStage[trk] = 0;
							}
							int cnt = 0, pos = 0;
							while (cnt++ < SAMPLES_PER_TICK) {
								idx = (int) envStage[trk];
								envOut[trk] = envLevel[trk][idx];
								envOut[trk] += (envLevel[trk][idx + 1] - envOut[trk]) * (envStage[trk] - idx);
								envStage[trk] += envRate[trk][idx];
                                this.signal.channel(Signal.CHANNEL_SYNTH_ENV_0 + trk, envOut[trk]);
								float lfoOut = wave(0, lfoPhase[trk]);
								// LFO_RATE counts cycles per pattern: the phase rises LFO_RATE /
								// SAMPLES_PER_PATTERN per sample and drops its integer part to
								// stay in [0, 1).
								lfoPhase[trk] += ins[LFO_RATE] / (float) SAMPLES_PER_PATTERN;
								lfoPhase[trk] -= (int) lfoPhase[trk];
								float mod = ins[OSC_MIX] / 128f, outL = wave(ins[OSC1_TYPE], osc1Phase[trk]),
										temp = wave(ins[OSC2_TYPE], osc2Phase[trk] + outL * ins[OSC1_OSC2_PM] / 64);
								// OSC_MIX crossfades the two oscillators: 0 gives each half, 64
								// gives only oscillator 2 and -64 only oscillator 1.
								temp = outL * (1.0f - 0.5f - mod) + temp * (0.5f + mod);
								// Rate multiplier: with both amounts at 0 it is 1; an envelope of
								// 1 with ENV_OSC_FM at 100 gives 8, three octaves up.
								mod = mod(envOut[trk], ins[ENV_OSC_FM], lfoOut, ins[LFO_OSC_FM]);
								osc1Phase[trk] += osc1Rate[trk] * mod;
								osc1Phase[trk] -= (int) osc1Phase[trk];
								osc2Phase[trk] += osc2Rate[trk] * mod * (float) Math.pow(8, outL * ins[OSC1_OSC2_FM] / 64);
								osc2Phase[trk] -= (int) osc2Phase[trk];
								outL = temp;
								outL *= envOut[trk];
								outL *= 1 + ins[DIST_GAIN] / 64f;
								// A threshold of 0 or below folds as the smallest one does, else the fold never ends.
								mod = Math.max(ins[DIST_THRESHOLD], 1) / 64f;
								// fold the signal back until it lies within the distortion threshold
								while (outL > mod || outL < -mod) {
									// Reflects the overshoot back inside the threshold: at
									// threshold 1.0, 1.3 becomes 0.7 and -1.3 becomes -0.7; large
									// inputs take several passes.
									if (outL > mod)
										outL = mod - (outL - mod);
									if (outL < -mod)
										outL = -mod - outL - mod;
								}
								mod = mod(envOut[trk], ins[ENV_FILTER_FM], lfoOut, ins[LFO_FILTER_FM]);
								// The cutoff coefficient is the sine of FILTER_FREQ / 256 of a
								// cycle, scaled by the filter FM multiplier; FILTER_FREQ 64 with
								// no FM gives 1.45.
								mod = 1.45f * wave(0, ins[FILTER_FREQ] / 256f * mod);
								filter[trk][0] += mod * filter[trk][2];
								filter[trk][1] = ins[FILTER_RES] / 128f * (outL - filter[trk][2]) - filter[trk][0];
								filter[trk][2] += mod * filter[trk][1];
								filter[trk][3] = filter[trk][0] + filter[trk][1];
								outL = filter[trk][ins[FILTER_TYPE]];
								outL *= ins[VOLUME] / 32f;
								// VOLUME 32 is unity gain. PAN 0 splits the signal evenly, 64
								// sends it all right and -64 all left.
								mod = 0.5f + ins[PAN] / 128f;
								float outR = outL * mod;
								outL *= 1 - mod;
								float feedback = ins[DELAY_FEEDBACK] / 64f;
								mod = ins[DELAY_MIX] / 64f;
								float neg = 1f - mod;
								// Each side reads the other side's ring DELAY_*_DUR ticks back and
								// feeds that into its own ring, so echoes alternate between
								// channels.
								temp = delayR[trk][delay[trk] - ins[DELAY_LEFT_DUR] * SAMPLES_PER_TICK & DELAY_MASK];
								delayL[trk][delay[trk]] = outL + temp * feedback;
								outL = outL * neg + temp * mod;
								temp = delayL[trk][delay[trk] - ins[DELAY_RIGHT_DUR] * SAMPLES_PER_TICK & DELAY_MASK];
								delayR[trk][delay[trk]] = outR + temp * feedback;
								outR = outR * neg + temp * mod;
								delay[trk] = delay[trk] + 1 & DELAY_MASK;
								// Adds this track to the 16-bit little-endian sample already in
								// the buffer; the high byte is sign-extended, and only the low 16
								// bits of the sum are stored.
								out[pos] = (byte) (idx = (out[pos] & 0xFF | out[pos + 1] << 8) + (int) (outL * 32000));
								out[pos + 1] = (byte) (idx >> 8);
								out[pos + 2] = (byte) (idx = (out[pos + 2] & 0xFF | out[pos + 3] << 8) + (int) (outR * 32000));
								out[pos + 3] = (byte) (idx >> 8);
								pos += 4;
							}
						}

						// write may accept fewer bytes than offered, so the loop resumes from the
						// returned count until the whole tick is queued.
						for (int idx = 0; idx < BUFFER_SIZE; idx += line.write(out, idx, Math.min(BUFFER_SIZE - idx, BUFFER_SIZE)))
							;

					}
				}
			}
		} catch (Exception exc) {
			exc.printStackTrace();
			// Releasing here lets a start() waiting on this run return instead of blocking.
			play.set(false);
			lineWait.release();
		} finally {
			if (line != null)
				line.close();
		}

	}

	private static float dur(int value) {
		// Stage increment per sample: at 5292 samples per tick a stage lasts 16 * value² samples,
		// so value 8 gives 1024 samples; value 0 finishes in one sample.
		return value == 0 ? 1 : 330.75f / (value * value * SAMPLES_PER_TICK);
	}

	private static float freq(int note, int pitch, int fine) {
		// Phase step per sample, in cycles: note 71 with no pitch or fine offset gives 440 Hz, or
		// 440 / 44100 ≈ 0.00998. Twelve semitones double it, and fine counts 64ths of a semitone.
		return 440 * (float) Math.pow(2, (note + pitch + (fine / 64f) - 71) / 12) / SAMPLE_RATE;
	}

	private static int rand = 1;
	/**
	 * The tables hold a sine, a saw rising from -1, and a square that is 1 for the first half and
	 * -1 for the second.
	 */
	private static final float[][] WAVE = new float[3][0x10000];

	static {
		for (int i = 0; i < 0x10000; i++) {
			WAVE[0][i] = (float) Math.sin(i * PI2 / 0x10000);
			WAVE[1][i] = i / 32768f - 1;
			WAVE[2][i] = i < 32768 ? 1 : -1;
		}
	}

	private static float wave(int type, float phase) {
		switch (type) {
		case 3:
			// Noise comes from a multiplicative generator in int arithmetic, scaled by about 2^-31
			// into ±0.99; one seed is shared by all tracks.
			rand *= 16807;
			return rand * 4.6566131e-10f * 0.99f;
		default:
			// Converts phase in cycles to a table index; the mask wraps any phase, negative ones
			// included.
			return WAVE[type][(int) (phase * 0x10000) & 0xFFFF];
		}
	}

	private static float mod(float envOut, int envAmt, float lfoOut, int lfoAmt) {
		// The exponent sums both sources in hundredths of their amounts, so the result is a power
		// of 8.
		return (float) Math.pow(8, envOut * envAmt * .01f + lfoOut * lfoAmt * .01f);
	}
}
