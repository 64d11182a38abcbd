/*
 * Fixed-capacity list backed by an array sized once in the constructor. add appends at size, clear
 * nulls the used slots, contains compares with equals, and get returns null for an index at or
 * past size.
 */
package unnamed;

public final class ObjectList {

    private int capacity;
    public int size;
    private Object[] items;

    public ObjectList(int capacity) {
        this.capacity = capacity;
        items = new Object[capacity];
        this.size = 0;
    }

    /**
     * When the array is full, the object is dropped after a console message and the array never
     * grows.
     */
    public final void add(Object obj) {
        if (size >= capacity) {
            System.out.println("################# not enough room in Vector #################");
            return;
        }
        items[size] = obj;
        size++;
    }

    public final void clear() {
        for (int i = 0; i < size; i++) {
            items[i] = null;
        }
        size = 0;
    }

    public final boolean contains(Object obj) {
        for (int i = 0; i < size; i++) {
            if (items[i].equals(obj)) {
                return true;
            }
        }
        return false;
    }

    public final Object get(int index) {
        if (index >= size) {
            return null;
        }
        return items[index];
    }
}
