package app.tree;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Immutable sorted map backed by a red/black tree. Inserting or removing a key returns a
 * new map and leaves this one unchanged.
 */
public class PersistentTreeMap<K, V> extends SortedMap<K, V> {
    /**
     * The empty tree is an EmptyNode, not null, so findNode, isEmpty and size can call methods on
     * the root directly.
     */
    private Node<K, V> root;
    private Comparator<K> comparator;

    private PersistentTreeMap(Node<K, V> root, Comparator<K> comparator) {
        this.root = root;
        this.comparator = comparator;
    }

    /**
     * Sorts the given items and builds a tree from them, looking up the value of each item
     * in {@code values} by the key that {@code keyExtractor} returns for it.
     *
     * @param items        The items used as keys. The list is sorted in place.
     * @param values       A map from extracted keys to values.
     * @param keyExtractor Returns the lookup key for an item.
     * @param comparator   The order of the items.
     * @param <A>          The type of the items.
     * @param <B>          The type of the lookup keys.
     * @param <C>          The type of the values.
     * @return PersistentTreeMap  A new map holding the items and their values.
     */
    public static <A, B, C> PersistentTreeMap<A, C> fromSorted(
            final List<A> items,
            final Map<B, C> values,
            final SortedMap.Keys.Extractor<A, B> keyExtractor,
            final Comparator<A> comparator) {
        return TreeBuilder.build(items, values, keyExtractor, comparator);
    }

    /**
     * Copies the keys into a new list because build sorts its list in place, and the map's key set
     * must not be touched. Each key looks up its own value through the identity extractor.
     */
    public static <A, B> PersistentTreeMap<A, B> fromMap(Map<A, B> values, Comparator<A> comparator) {
        List<A> list = new ArrayList<>(values.keySet());
        return TreeBuilder.build(list, values, Keys.<A>identity(), comparator);
    }

    private static class TreeBuilder<A, B, C> {
        private MutableNode<A, C> first;
        private MutableNode<A, C> last;

        private final List<A> items;
        private final Map<B, C> values;
        private final Keys.Extractor<A, B> keyExtractor;

        private TreeBuilder(List<A> items, Map<B, C> values, Keys.Extractor<A, B> keyExtractor) {
            this.items = items;
            this.values = values;
            this.keyExtractor = keyExtractor;
        }

        /**
         * Builds an all-black, perfectly balanced subtree from sliceSize items starting at
         * sliceStart. Callers pass 2^k - 1 items, so both sides get exactly half and the center
         * item splits them. For example, 7 items from 0 give left 0..2, center 3 and right 4..6.
         */
        private Node<A, C> buildSubtree(final int sliceStart, final int sliceSize) {
            if (sliceSize == 0) {
                return EmptyNode.empty();
            }

            final int half = sliceSize / 2;
            final int centerIndex = sliceStart + half;

            if (sliceSize == 1) {
                final A key = items.get(sliceStart);
                return new BlackNode<>(key, valueOf(key), null, null);
            } else {
                final Node<A, C> leftNode = buildSubtree(sliceStart, half);
                final Node<A, C> rightNode = buildSubtree(centerIndex + 1, half);

                final A key = items.get(centerIndex);
                return new BlackNode<>(key, valueOf(key), leftNode, rightNode);
            }
        }

        /**
         * A key whose extracted lookup key is absent from values gets a null value in the tree.
         */
        private C valueOf(A key) {
            B extract = keyExtractor.extract(key);
            return values.get(extract);
        }

        /**
         * Sorts items in place and then takes them from the end, one level per bit of size + 1.
         * Each level adds a black node, or a black and a red node when its bit is set. Each node
         * has a complete right subtree of that level's remaining items and is linked as the left
         * child of the previous node, whose keys are larger. For example, with 5 items: a black
         * node at 3 with right {4}, then a red node at 1 with right {2}, then a black node at 0.
         */
        public static <A, B, C> PersistentTreeMap<A, C> build(
                final List<A> items,
                final Map<B, C> values,
                final Keys.Extractor<A, B> keyExtractor, final Comparator<A> comparator) {
            final TreeBuilder<A, B, C> builder = new TreeBuilder<>(items, values, keyExtractor);

            Collections.sort(items, comparator);
            final Iterator<Level> iterator = new LevelIterable(items.size()).iterator();

            int itemsStart = items.size(); // Start at the end.
            while (iterator.hasNext()) {
                final Level next = iterator.next();
                final int lastLevelItemLen = next.size;
                itemsStart -= lastLevelItemLen;

                if (next.isSingle) {
                    builder.appendNode(Node.Color.BLACK, lastLevelItemLen, itemsStart);
                } else {
                    builder.appendNode(Node.Color.BLACK, lastLevelItemLen, itemsStart);
                    itemsStart -= next.size;
                    builder.appendNode(Node.Color.RED, lastLevelItemLen, itemsStart);
                }
            }

            // No items means zero levels and no appended node, so the map gets EmptyNode as its
            // root.
            final Node<A, C> root = builder.first != null ? builder.first : EmptyNode.<A, C>empty();
            return new PersistentTreeMap<>(root, comparator);
        }

        /**
         * The node takes the item at itemsStart and holds the next lastLevelItemLen - 1 items as a
         * complete right subtree. With a length of 4, the key is at itemsStart and the right
         * subtree holds 3 items.
         */
        private void appendNode(Node.Color type, int lastLevelItemLen, int itemsStart) {
            final Node<A, C> right = buildSubtree(itemsStart + 1, lastLevelItemLen - 1);
            final A key = items.get(itemsStart);
            final MutableNode<A, C> node;

            if (type == Node.Color.RED) {
                node = new RedNode<>(key, valueOf(key), null, right);
            } else {
                node = new BlackNode<>(key, valueOf(key), null, right);
            }

            if (first == null) {
                first = node;
                last = node;
            } else {
                last.attachLeft(node);
                last = node;
            }
        }

        /**
         * Walks the bits of (size + 1) from the highest level down; each level covers
         * 2^level items and is a single node when its bit is clear.
         */
        static class LevelIterable implements Iterable<Level> {
            private final int levels;

            private long mask;

            public LevelIterable(int sizeOfItems) {
                int sizePlusOne = sizeOfItems + 1;
                // levels = floor(log2(size + 1)). Size 0 gives 0 levels, so the iterator yields
                // nothing.
                this.levels = (int) Math.floor(Math.log(sizePlusOne) / Math.log(2));
                // Keeps only the bits below the top bit of size + 1, because levels already covers
                // the top bit. For size 5: sizePlusOne = 6 (110), levels = 2, mask = 3 & 6 = 2.
                this.mask = (long) (Math.pow(2, this.levels) - 1) & sizePlusOne;
            }

            @Override
            public Iterator<Level> iterator() {
                return new Iterator<Level>() {
                    private int level = levels - 1;

                    @Override
                    public Level next() {
                        // A set bit means this level holds two equal-sized parts (black and red).
                        // A clear bit means a single part of 2^level items.
                        final long match = mask & (1 << level);
                        final Level result = new Level();
                        result.isSingle = match == 0;
                        result.size = (int) Math.pow(2, level);
                        level--;
                        return result;
                    }

                    @Override
                    public boolean hasNext() {
                        return level >= 0;
                    }

                    @Override
                    public void remove() {
                        // ignore.
                    }
                };
            }
        }

        static class Level {
            public boolean isSingle;
            public int size;
        }
    }

    /**
     * Returns null when the key is absent. After a match the loop ends by moving node to an empty
     * node.
     */
    private Node<K, V> findNode(K key) {
        Node<K, V> found = null;
        Node<K, V> node = root;

        while (!node.isEmpty()) {
            final int cmp = comparator.compare(key, node.getKey());
            if (cmp < 0) {
                node = node.left();
            } else if (cmp == 0) {
                found = node;
                node = EmptyNode.<K, V>empty();
            } else {
                node = node.right();
            }
        }

        return found;
    }

    @Override
    public boolean containsKey(K key) {
        return findNode(key) != null;
    }

    @Override
    public V get(K key) {
        final Node<K, V> node = findNode(key);
        // A key stored with a null value also returns null here. containsKey tells the two cases
        // apart.
        return (node != null) ? node.getValue() : null;
    }

    @Override
    public Comparator<K> comparator() {
        return comparator;
    }

    @Override
    public K firstKey() {
        return root.min().getKey();
    }

    @Override
    public K lastKey() {
        return root.max().getKey();
    }

    @Override
    public boolean isEmpty() {
        return root.isEmpty();
    }

    @Override
    public Iterator<Map.Entry<K, V>> iterator() {
        return new TreeIterator<>(root, null, comparator, false);
    }

    @Override
    public SortedMap<K, V> insert(K key, V value) {
        // Recolors the new root black so the root of every returned tree stays black. This map
        // keeps its own root.
        final Node<K, V> newRoot = root.insert(key, value, comparator).copy(null, null, Node.Color.BLACK, null, null);
        return new PersistentTreeMap<>(newRoot, comparator);
    }

    @Override
    public Iterator<Map.Entry<K, V>> iteratorFrom(final K key) {
        return new TreeIterator<>(root, key, comparator, false);
    }

    @Override
    public SortedMap<K, V> remove(final K key) {
        // Removing an absent key returns this same map, not a copy.
        if (!containsKey(key)) {
            return this;
        } else {
            final Node<K, V> newRoot = root.remove(key, comparator).copy(null, null, Node.Color.BLACK, null, null);
            return new PersistentTreeMap<>(newRoot, comparator);
        }
    }

    @Override
    public int size() {
        return root.size();
    }
}
