package com.bralefen.beauty.model;

/**
 * An entry of the beauty effect tree. A leaf carries a composer node (path, keys and values); a
 * group carries children and remembers which child is chosen. Type -1 is the "none/reset" entry
 * of a group. The progress type tells how the bar shows the first value: 0 from zero, 1 centred
 * on 0.5, 2 mapped from -1..1.
 */
public class EffectButtonItem extends ButtonItem implements Cloneable {
    private final int type;
    private ComposerNode node;
    private EffectButtonItem[] children;
    private EffectButtonItem parent;
    private EffectButtonItem selectChild;
    private ColorItem colorItem;
    private int progressType;
    private boolean multiSelect = true;
    private boolean keepValues;
    private boolean selected;
    private boolean applied;
    private boolean selectedInGroup;
    private boolean valueRestored;

    public EffectButtonItem(int type) {
        this(type, 0, 0);
    }

    public EffectButtonItem(int type, int iconRes, int title) {
        super(iconRes, title);
        this.type = type;
    }

    public EffectButtonItem(int type, int iconRes, int title, ComposerNode node) {
        this(type, iconRes, title);
        this.node = node;
    }

    public EffectButtonItem(int type, int iconRes, int title, ComposerNode node, int progressType) {
        this(type, iconRes, title, node);
        this.progressType = progressType;
    }

    public EffectButtonItem(int type, int iconRes, int title, ComposerNode node, ColorItem colorItem) {
        this(type, iconRes, title, node);
        this.colorItem = colorItem;
    }

    public EffectButtonItem(int type, int iconRes, int title, EffectButtonItem[] children) {
        this(type, iconRes, title);
        setChildren(children);
    }

    /**
     * A group whose children exclude each other when multiSelect is false; such a group keeps the
     * intensity when the choice moves from one child to another.
     */
    public EffectButtonItem(int type, int iconRes, int title, EffectButtonItem[] children, boolean multiSelect) {
        this(type, iconRes, title, children);
        this.multiSelect = multiSelect;
        this.keepValues = !multiSelect;
    }

    public EffectButtonItem(int type, EffectButtonItem[] children) {
        this(type, 0, 0, children);
    }

    private void setChildren(EffectButtonItem[] children) {
        this.children = children;
        if (children != null) {
            for (EffectButtonItem child : children) {
                if (child != null) {
                    child.parent = this;
                }
            }
        }
    }

    public int getType() {
        return type;
    }

    public ComposerNode getNode() {
        return node;
    }

    public EffectButtonItem[] getChildren() {
        return children;
    }

    public boolean hasChildren() {
        return children != null && children.length > 0;
    }

    public EffectButtonItem getParent() {
        return parent;
    }

    public EffectButtonItem getSelectChild() {
        return selectChild;
    }

    public void setSelectChild(EffectButtonItem selectChild) {
        this.selectChild = selectChild;
    }

    public boolean hasSelectChild() {
        return selectChild != null;
    }

    /** True when nothing, or the group's none entry, is chosen. */
    public boolean isCleared() {
        return selectChild == null || selectChild.getType() == -1;
    }

    public boolean isSingleSelect() {
        return !multiSelect;
    }

    public boolean isKeepValues() {
        return keepValues;
    }

    public ColorItem getColorItem() {
        return colorItem;
    }

    public int getProgressType() {
        return progressType;
    }

    public boolean isBidirectional() {
        return progressType != 0;
    }

    /** The node's values; empty for items without a node. */
    public float[] getValues() {
        if (node == null || node.getValues() == null) {
            return new float[0];
        }
        return node.getValues();
    }

    /** The item whose first value the progress bar changes. */
    public EffectButtonItem getAdjustItem() {
        return this;
    }

    public boolean isSelected() {
        return selected;
    }

    public EffectButtonItem setSelected(boolean selected) {
        this.selected = selected;
        if (!selected) {
            selectedInGroup = false;
        }
        return this;
    }

    public EffectButtonItem setApplied(boolean applied) {
        this.applied = applied;
        return this;
    }

    public boolean isApplied() {
        return applied;
    }

    /** A chosen item is in effect and reported. */
    public boolean isEnable() {
        return selected;
    }

    public void setSelectedInGroup(boolean selectedInGroup) {
        this.selectedInGroup = selectedInGroup;
    }

    public void setValueRestored(boolean valueRestored) {
        this.valueRestored = valueRestored;
    }

    /**
     * A group shows as chosen when one of its real children is chosen; a leaf when it is selected.
     */
    public boolean isShowSelect() {
        if (hasChildren()) {
            return selectChild != null && selectChild.getType() != -1;
        }
        return selected;
    }

    /** The dot under a leaf that is in effect. */
    public boolean isShowIndicator() {
        return type != -1 && !hasChildren() && (selectedInGroup || applied);
    }

    /** Values restored from local storage, or null when the item holds its built defaults. */
    public ValueCache getValueCache() {
        return new ValueCache(valueRestored ? getValues().clone() : null);
    }

    @Override
    public EffectButtonItem clone() {
        try {
            EffectButtonItem copy = (EffectButtonItem) super.clone();
            copy.node = node == null ? null : node.clone();
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    public static class ValueCache {
        private final float[] cachedValues;

        ValueCache(float[] cachedValues) {
            this.cachedValues = cachedValues;
        }

        public float[] getCachedValues() {
            return cachedValues;
        }
    }
}
