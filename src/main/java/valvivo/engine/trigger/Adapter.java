/*
 * Contract for turning one float into another; BPMAdapter and IntegratingAdapter implement it.
 */
package valvivo.engine.trigger;

public interface Adapter {
    float convert(float value);
}
