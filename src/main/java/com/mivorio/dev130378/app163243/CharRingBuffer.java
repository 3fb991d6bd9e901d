package com.mivorio.dev130378.app163243;

import java.util.NoSuchElementException;

/** Simple implementation of a character ring buffer with associated methods. */
public final class CharRingBuffer {

	/**
     * The array in which the elements of the deque are stored.
     */
    final char[] buffer;

    /**
     * The index of the element at the head of the deque.
     */
    int head;

    /** The current size. */
    int size;
    
    /**
     * Always buffer.length - 1. Because the length is a power of two, index & mask wraps any
     * index, including negative ones: -1 & 7 = 7.
     */
    int mask;

    /**
     * Allocates an array to hold the given number of elements.
     *
     * @param numElements  the number of elements to hold
     */
    public CharRingBuffer(int numElements) {
        // Round up to the next power of two, at least 4.
        int initialCapacity = 4;
        // Spreads the highest set bit of n into all lower bits, then adds 1: numElements 5 gives n
        // = 4, then 7, so capacity 8; numElements 8 stays 8. Below 4 the capacity stays 4. Above
        // 2^30 the sum overflows to a negative size and the allocation throws.
        if (numElements >= 4) {
            int n = numElements - 1;
            n |= (n >>>  1);
            n |= (n >>>  2);
            n |= (n >>>  4);
            n |= (n >>>  8);
            n |= (n >>> 16);
            initialCapacity = n + 1;
        }
        
        buffer = new char[initialCapacity];
        mask = buffer.length - 1;
    }
    
    /** Returns the amount of free space. */
    public final int freeSpace() {
    	return buffer.length - size;
    }
 
    /** Adds the char to the beginning of this deque. */
    public final void addFirst(char c) {
        // When the buffer is full, the new head slot is the old last element, so that char is
        // overwritten and size stays at capacity.
        head = (head - 1) & mask;
        buffer[head] = c;
        if (size != buffer.length)
            size++;
    }
    
    /**
     * Returns true if this deque ends with the specified CharSequence.
     *
     * @param other a CharSequence
     * @return true if this deque ends with the specified CharSequence
     */
    public final boolean endsWith(CharSequence other) {
        if(size >= other.length()) {
            int end = other.length();
            // startIndex can exceed the capacity; masking each index wraps it. An empty argument
            // always matches.
            int startIndex = this.head + this.size - other.length();
            for(int i = 0; i < end; i++) {
                if(this.buffer[(startIndex + i) & this.mask] != other.charAt(i)) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }
    
    /**
     * Returns true if this deque ends with the specified char array.
     *
     * @param other a char array
     * @return true if this deque ends with the specified char array
     */
    public final boolean endsWith(char[] other) {
        if(size >= other.length) {
            int end = other.length;
            int startIndex = this.head + this.size - other.length;
            for(int i = 0; i < end; i++) {
                if(this.buffer[(startIndex + i) & this.mask] != other[i]) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Removes and returns the first element.
     *
     * @return the head of this deque
     * @throws NoSuchElementException if this deque is empty
     */
	public final char removeFirst() {
        // An empty buffer throws here, whereas peekFirst and peekLast return '\0'.
        if (size == 0)
            throw new NoSuchElementException();
        char ret = buffer[head];
        head = (head + 1) & mask;
        size--;
        return ret;
    }
	
    /**
     * Adds the specified element to the end of this deque.
     * When the deque is full, the first element is overwritten. Always returns {@code true}.
     */
    public final boolean addLast(char e) {
        int tail = (head + size) & mask;
        buffer[tail] = e;
        // When full, the tail slot is the head slot, so head advances and the oldest char is
        // dropped: capacity 4 holding abcd, addLast('e') leaves bcde.
        if (size == buffer.length)
            head = (head + 1) & mask;
        else
            size++;
        return true;
    }
    
    /**
     * Returns the first element.
     *
     * @return the head of this deque, or '\0' if this deque is empty
     */
    public final char peekFirst() {
        return (size == 0) ? '\0' : buffer[head];
    }

    /**
     * Retrieves, but does not remove, the last element.
     *
     * @return the tail of this deque, or '\0' if this deque is empty
     */
    public final char peekLast() {
        // Last element sits at head + size - 1, wrapped by the mask.
        return (size == 0) ? '\0' : buffer[(this.head + this.size - 1) & this.mask];
    }

    /** Returns the content of the buffer as a String. */
    @Override
    public final String toString() {
        char[] temp = new char[this.size];
        if(this.size > 0) {
            int startIndex = this.head;
            // endIndex is 0 when the content ends exactly at the array end, and equals head when
            // the buffer is full.
            int endIndex = (this.head + this.size) & this.mask;
            if(startIndex < endIndex) {
                System.arraycopy(this.buffer, startIndex, temp, 0, this.size);
            } else if(startIndex == 0) {
                System.arraycopy(this.buffer, 0, temp, 0, this.size);
            } else if(startIndex >= endIndex) {
                // Wrapped content: capacity 8, head 6, size 4 gives endIndex 2, so 2 chars are
                // copied from index 6 and 2 more from index 0.
                int length = this.buffer.length - startIndex;
                System.arraycopy(this.buffer, startIndex, temp, 0, length);
                System.arraycopy(this.buffer, 0, temp, length, endIndex);
            }
        }
        return new String(temp);
    }
}
