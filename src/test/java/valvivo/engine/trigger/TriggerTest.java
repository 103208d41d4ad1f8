/*
 * Checks trigger firing rules, the leaky integrator's rise, decay and clamping, and the two
 * adapters' conversions.
 */
package valvivo.engine.trigger;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class TriggerTest {

	@Test
	void greaterThanFiresOnlyOnARisingEdge() {
		Trigger trigger = new GreaterThanTrigger(0.5f, 0f);
		// 0.5 is not above the threshold of 0.5.
		assertFalse(trigger.trigger(0.5f));
		assertTrue(trigger.trigger(0.6f));
		assertFalse(trigger.trigger(0.9f));
		// Dropping below the threshold rearms the trigger for the next rise.
		assertFalse(trigger.trigger(0.2f));
		assertTrue(trigger.trigger(0.7f));
		assertFalse(new GreaterThanTrigger(0.5f, 1f).trigger(0.7f));
	}

	@Test
	void switchLatchesOncePastItsThreshold() {
		Trigger trigger = new SwitchTrigger(false, 0.5f);
		assertFalse(trigger.trigger(0.3f));
		assertFalse(trigger.trigger(0.5f));
		assertTrue(trigger.trigger(0.6f));
		// Once latched, the switch stays on even at 0.
		assertTrue(trigger.trigger(0f));
	}

	@Test
	void leakyIntegratorRisesDecaysAndClamps() {
		LeakyIntegrator integrator = new LeakyIntegrator(2f);
		integrator.value = 0.5f;
		assertEquals(0.6f, integrator.apply(0.1f, 1f), 1e-6f);
		assertEquals(1f, integrator.apply(10f, 1f));
		assertEquals(0.8f, integrator.apply(0.1f, 0f), 1e-6f);
		assertEquals(0f, integrator.apply(10f, 0f));
	}

	@Test
	void adaptersAccumulateAndConvertToBeats() {
		Adapter integrating = new IntegratingAdapter(0, 0.5f);
		// Each convert adds 2 * 0.5 = 1 to a running total that starts at 0.
		assertEquals(1f, integrating.convert(2));
		assertEquals(2f, integrating.convert(2));
		// 120 beats per minute is 2 per second, so 3 converts to 6.
		assertEquals(6f, new BPMAdapter(120).convert(3));
	}
}
