package com.bralefen.virtualimage.manager;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The resource units the user owns, as bought in this run (the cart adds each unit it buys).
 */
public class VirtualMineListManager {
    private static final VirtualMineListManager INSTANCE = new VirtualMineListManager();

    private final Set<String> units = new LinkedHashSet<>();

    public static VirtualMineListManager getInstance() {
        return INSTANCE;
    }

    public synchronized void addUnit(String unit) {
        if (unit != null) {
            units.add(unit);
        }
    }
}
