/*
 * Binds a label to a float field of an object through reflection: the constructor reads the field
 * once into value, and push writes a new value to both value and the field. getDeclaredField finds
 * only fields declared in the object's own runtime class, and a failed read prints a message and
 * leaves value at 0.
 */
package valvivo.engine.ui;

import java.lang.reflect.Field;

class Parameter {
    final String name;
    final String field;
    final String clazz;
    final Object obj;

    float value;

    public Parameter(String name, String field, Object obj) {
        this.name = name;
        this.field = field;
        this.clazz = obj.getClass().getSimpleName();
        this.obj = obj;
        poll();
    }

    public float value() {
        return value;
    }

    private void poll() {
        try {
            Field fieldRef = obj.getClass().getDeclaredField(field);
            fieldRef.setAccessible(true);
            value = fieldRef.getFloat(obj);
        } catch (Exception e) {
            System.err.println("Problem polling from " + clazz + ":" + field);
        }
    }

    public void push(float value) {
        try {
            // Set first, so the cached value follows the input even when the reflective write
            // fails.
            this.value = value;
            Field fieldRef = obj.getClass().getDeclaredField(field);
            fieldRef.setAccessible(true);
            fieldRef.setFloat(obj, value);
        } catch (Exception e) {
            System.err.println("Problem pushing to " + clazz + ":" + field);
        }
    }
}
