/*
 * Chains Block objects into a doubly linked list, storing the links in each block's own next and
 * prev fields, so add also sets the neighbours that Block reads for edge tiles. add appends at the
 * tail and pop removes from the head. Iteration goes by index through get, which walks from the
 * head again for each element.
 */
package com.dorsaVex.game;

import java.util.Iterator;
import java.util.NoSuchElementException;

public class BlockList implements Iterable<Block> {
	private Block head;
	private Block tail;
	private int count;

	public BlockList() {
		head = null;
		tail = null;
		count = 0;
	}

	public int size() {
		return count;
	}

	public void add(Block block) {
		if (tail == null) {
			// When the list is empty head is also null, so the first block gets a null prev.
			block.prev = head;
		} else {
			tail.next = block;
			block.prev = tail;
		}
		tail = block;
		// Clears any next link the block already had, so the tail always ends the chain.
		tail.next = null;
		if (head == null)
			head = block;
		count++;
	}

	public Block get(int index) {
		Block block = head;
		// Walks from head each call, so index must be below size; iterating n blocks this way
		// costs about n²/2 steps.
		for (int curIndex = 0; curIndex < index; curIndex++) {
			block = block.next;
		}
		return block;
	}

	public Block pop() {
		Block current = head;
		// Needs at least two blocks: with one, head becomes null and the next line throws. The
		// removed block keeps its own next link.
		head = current.next;
		head.prev = null;
		count--;
		return current;
	}

	public Block peekFirst() {
		return head;
	}

	public Block peekLast() {
		return tail;
	}

	public class BlockIterator implements Iterator<Block> {
		private BlockList blockList;
		private int index;

		public BlockIterator(BlockList _list) {
			blockList = _list;
			index = 0;
		}

		public boolean hasNext() {
			// Compares against the live size, so adding or popping during iteration changes how
			// far the walk goes.
			return blockList.size() != index;
		}

		public Block next() {
			if (!hasNext())
				throw new NoSuchElementException("There are no elements size = " + blockList.size());
			Block block = blockList.get(index);
			index++;
			return block;
		}

		public void remove() {
			// not implemented
		}
	}

	public Iterator<Block> iterator() {
		return new BlockIterator(this);
	}
}
