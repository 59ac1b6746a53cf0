// Stand-in for the kotlinx-coroutines class of this name, which kotlinc cannot resolve from the
// served jar (it is anonymous there): a per-class cache of the constructor that takes no
// arguments, or null when the class has no such public constructor.
package kotlinx.coroutines.internal;

import java.lang.reflect.Constructor;

public class ClassValueCtorCache$cache$1 extends ClassValue<Constructor<?>> {

    @Override
    protected Constructor<?> computeValue(Class<?> type) {
        try {
            return type.getConstructor();
        } catch (NoSuchMethodException e) {
            return null;
        }
    }
}
