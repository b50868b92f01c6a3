/*
 * Counts how many items are in each value of an enum, as a map from value to count. Aggregation
 * code builds one per set of devices and merges them with add, so a parent's counts are the sum of
 * its parts. A key absent from the map counts as 0, and equals and hashCode follow the same rule,
 * so {A:0} equals {}.
 */
package ch.evvarix.vavap.sitemodelV2.model;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableMap;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class NodeStatistics<T extends Enum<T>> {
    
    /**
     * Never mutated in place: the constructors store an empty or Guava-immutable map, and add
     * swaps in a new map, so the reference always points to a finished snapshot.
     */
    private Map<T, Integer> stateStatistic;
    
    public NodeStatistics() {
        this.stateStatistic = Collections.emptyMap();
    }
    
    public NodeStatistics(Map<T, Integer> stateStatistic) {
        // Guava's copyOf throws NullPointerException if the map has a null key or value.
        this.stateStatistic = ImmutableMap.copyOf(stateStatistic);
    }
    
    /**
     * Sums other into this, key by key; a null argument leaves this unchanged. Example: {A:2} add
     * {A:1, B:3} gives {A:3, B:3}.
     */
    public void add(NodeStatistics<T> other) {
        if (other != null) {
            Map<T, Integer> newStatistics = new HashMap<T, Integer>(stateStatistic);
            
            for (Map.Entry<T, Integer> e : other.stateStatistic.entrySet()) {
                T key = e.getKey();
                // Reads the count from the old map, not newStatistics; each key appears once in
                // other, so no count is added twice.
                int oldCount = getCount(key);
                int toAdd = e.getValue();
                newStatistics.put(key, oldCount + toAdd);
            }
            
            this.stateStatistic = newStatistics;
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        // Keys with count 0 may be stored in one map and missing in the other, so both directions
        // are checked through getCount.
        NodeStatistics<T> larger = this;
        @SuppressWarnings("unchecked")
        NodeStatistics<T> other = (NodeStatistics<T>)obj;
        
        // iterate over the map with more entries; missing keys count as 0
        if (this.stateStatistic.size() < other.stateStatistic.size()) {
            NodeStatistics<T> tmp = other;
            other = this;
            larger = tmp;
        }
        for (Map.Entry<T, Integer> e : larger.stateStatistic.entrySet()) {
            if (!Integer.valueOf(other.getCount(e.getKey())).equals(e.getValue())) {
                return false;
            }
        }
        for (Map.Entry<T, Integer> e : other.stateStatistic.entrySet()) {
            if (!Integer.valueOf(larger.getCount(e.getKey())).equals(e.getValue())) {
                return false;
            }
        }
        
        return true;
    }

    public int getCount(T state) {
        Integer count = stateStatistic.get(state);
        if (count == null)
            return 0;
        
        return count;
    }

    public Map<T, Integer> getStateStatistic() {
        return ImmutableMap.copyOf(stateStatistic);
    }
    
    public int getTotalCount() {
        int statisticSum = 0;
        
        for (Integer n : stateStatistic.values()) {
            statisticSum += n;
        }
        
        return statisticSum;
    }

    @Override
    public int hashCode() {
        // Zero entries are skipped so that maps equal under equals, such as {A:0} and {}, get the
        // same hash.
        int h = 0;
        for (Map.Entry<T, Integer> e : stateStatistic.entrySet()) {
            if (e.getValue() != 0) {
                h += e.hashCode();
            }
        }
        return h;
    }
    
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("stateStatistic", stateStatistic)
                .toString();
    }

}
