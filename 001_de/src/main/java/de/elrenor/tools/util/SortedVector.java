package de.elrenor.tools.util;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

/**
 * Ein Vector der eine sortierte Liste erhält.
 * Bei jedem Einfügen wird die Einfügestelle per Binärsuche neu gesucht.
 */
public class SortedVector extends Vector {

    public SortedVector() {
        super();
    }

    public SortedVector(int initialCapacity) {
        super(initialCapacity);
    }

    public SortedVector(int initialCapacity, int capacityIncrement) {
        super(initialCapacity, capacityIncrement);
    }
    
    public boolean containsObjectEqualTo(Object obj) {
        if (obj instanceof Comparable) {
            Comparable comp = (Comparable) obj;
            int index = searchIndexFor((Comparable) obj) - 1; // Mit dem Vorgänger vergleichen!
            if (index >= 0 && index < size() && comp.equals(elementAt(index))) 
                return true;
            return false;
        }
        return contains(obj);
    }

    public void addElement(Object obj) {
        if (obj instanceof Comparable) 
            super.insertElementAt(obj, searchIndexFor((Comparable) obj));
        else throw new RuntimeException("Object doesn't implement Comparable!");
    }

    /**
     * Sucht Index für obj
     */
    public int searchIndexFor(Comparable obj) {
        if (size() == 0) 
            return 0;
        return searchIndexFor(obj, 0, size());
    }
    
    /**
     * Durchsucht das Interval [left, right[
     * @return den Index *hinter* der letzten Stelle,
     *   deren Element nicht größer als obj ist.
     */
    protected int searchIndexFor(Comparable obj, int left, int right) {
        if (left == right) return left; // Fertig mit der Suche
        else {
            int middle = (left + right) / 2;
            if (obj.compareTo(elementAt(middle)) < 0) 
                return searchIndexFor(obj, left, middle);
            else return searchIndexFor(obj, middle + 1, right);
        }
    }
    
    
    // Methoden aus Vector, die sonst die Sortierung umgehen würden:
    
    public synchronized boolean addAll(Collection c) {
        int cSize = c.size();
        ensureCapacity(size() + cSize);
        Iterator e = c.iterator();
        for (int i = 0; i < cSize; i++) 
            addElement(e.next());
        return (cSize != 0);
    }
    
    public boolean addAll(int index, Collection c) {
        return addAll(c);
    }
    
    public Object set(int index, Object element) {
        Object alt = remove(index);
        addElement(element);
        return alt;
    }
    
    public void setElementAt(Object obj, int index) {
        removeElementAt(index);
        addElement(obj);
    }
    
    public void insertElementAt(Object obj, int index) {
        addElement(obj);
    }
    
    public boolean add(Object obj) {
        addElement(obj);
        return true;
    }
    
    public void add(int index, Object element) {
        addElement(element);
    }
    
    
}
