/*
 * Runs a decode loop on its own thread, moving input buffers from a free stack through a pending
 * queue into decode and handing results out through a pending output queue. Callers dequeue a free
 * input, fill it, queue it back, later poll for outputs and return each one with
 * releaseOutputBuffer; flush sends every buffer not being decoded back to the free stacks. All
 * shared state is guarded by lock, on which the worker waits until an input is pending and an
 * output is free, or until release. A failed decode is stored and rethrown to the caller on its
 * next dequeue or queue call.
 */
package com.jalvilix.androidsdk.mediaplayer.pool.buffer;

import com.jalvilix.androidsdk.mediaplayer.pool.Checks;

import java.util.LinkedList;

public abstract class BufferThread extends Thread implements BufferPipeline {
    /**
     * Input handed out by dequeueInputBuffer and not yet queued; at most one exists at a time.
     */
    private DecoderBuffer currentInput;
    /**
     * Exception returned by decode; once set, the worker stops and checkError rethrows it from the
     * dequeue and queue methods.
     */
    private Exception pendingError;
    /**
     * Set by flush; the worker reads and clears it when it takes an input, and finding it set
     * again after decode makes the worker recycle that output.
     */
    private boolean flushRequested;
    private boolean released;
    private final Object lock;
    private final LinkedList<DecoderBuffer> pendingInputs;
    private final LinkedList<OutputBuffer> pendingOutputs;
    /**
     * Used as a stack: slots below freeInputCount hold free buffers, and the top free one is at
     * freeInputCount - 1.
     */
    private final DecoderBuffer[] inputBuffers;
    private int freeInputCount;
    /**
     * Same stack layout as inputBuffers, bounded by freeOutputCount.
     */
    private final OutputBuffer[] outputBuffers;
    private int freeOutputCount;

    @Override
    public Object dequeueInput() {
        return dequeueInputBuffer();
    }

    @Override
    public void queueInput(Object buffer) {
        queueInputBuffer((DecoderBuffer) buffer);
    }

    @Override
    public Object dequeueOutput() {
        return dequeueOutputBuffer();
    }

    /**
     * The given arrays become the pools and their lengths set the pool sizes, e.g. 4 inputs start
     * with freeInputCount 4. The factory methods run inside this constructor, before any subclass
     * field initializers, so they can only use state available at that point.
     */
    protected BufferThread(DecoderBuffer[] inputBuffers, OutputBuffer[] outputBuffers) {
        this.lock = new Object();
        this.pendingInputs = new LinkedList();
        this.pendingOutputs = new LinkedList();
        this.inputBuffers = inputBuffers;
        this.freeInputCount = this.inputBuffers.length;
        int i = 0;
        while (i < this.freeInputCount) {
            this.inputBuffers[i] = createInputBuffer();
            i++;
        }
        this.outputBuffers = outputBuffers;
        this.freeOutputCount = this.outputBuffers.length;
        i = 0;
        while (i < this.freeOutputCount) {
            this.outputBuffers[i] = createOutputBuffer();
            i++;
        }
    }

    /**
     * Requires every input to be free, then passes the value to ensureCapacity on each input's
     * SampleBuffer.
     */
    protected final void setInputFlags(int flags) {
        Checks.checkState(this.freeInputCount == this.inputBuffers.length);
        for (DecoderBuffer buffer : this.inputBuffers) {
            buffer.buffer.ensureCapacity(flags);
        }
    }

    /**
     * Pops the top free input, e.g. with 3 free it returns inputBuffers[2] and leaves 2. Returns
     * null when none is free and requires that no input is already handed out; clearFlags resets
     * the buffer for reuse.
     */
    public final DecoderBuffer dequeueInputBuffer() {
        synchronized (this.lock) {
            checkError();
            Checks.checkState(this.currentInput == null);
            if (this.freeInputCount == 0) {
                return null;
            }
            DecoderBuffer decoderBuffer = this.inputBuffers[this.freeInputCount - 1];
            int i = this.freeInputCount - 1;
            this.freeInputCount = i;
            decoderBuffer.clearFlags();
            this.currentInput = decoderBuffer;
            return this.currentInput;
        }
    }

    /**
     * Accepts only the buffer last handed out, appends it to the pending queue and wakes the
     * worker if an output is free.
     */
    public final void queueInputBuffer(DecoderBuffer buffer) {
        synchronized (this.lock) {
            checkError();
            Checks.checkArgument(buffer == this.currentInput);
            this.pendingInputs.addLast(buffer);
            signalIfReady();
            this.currentInput = null;
        }
    }

    /**
     * Returns outputs oldest first, or null when none is ready.
     */
    public final OutputBuffer dequeueOutputBuffer() {
        OutputBuffer outputBuffer;
        synchronized (this.lock) {
            checkError();
            outputBuffer = this.pendingOutputs.isEmpty() ? null : (OutputBuffer) this.pendingOutputs.removeFirst();
        }
        return outputBuffer;
    }

    /**
     * The buffer the worker is decoding is not touched here; the flag makes the worker recycle its
     * output and tells decode of the flush on the next input.
     */
    @Override
    public final void flush() {
        synchronized (this.lock) {
            this.flushRequested = true;
            if (this.currentInput != null) {
                DecoderBuffer[] decoderBufferArr = this.inputBuffers;
                int i = this.freeInputCount;
                this.freeInputCount = i + 1;
                decoderBufferArr[i] = this.currentInput;
                this.currentInput = null;
            }
            while (!this.pendingInputs.isEmpty()) {
                DecoderBuffer[] decoderBufferArr = this.inputBuffers;
                int i = this.freeInputCount;
                this.freeInputCount = i + 1;
                decoderBufferArr[i] = (DecoderBuffer) this.pendingInputs.removeFirst();
            }
            while (!this.pendingOutputs.isEmpty()) {
                OutputBuffer[] outputBufferArr = this.outputBuffers;
                int i = this.freeOutputCount;
                this.freeOutputCount = i + 1;
                outputBufferArr[i] = (OutputBuffer) this.pendingOutputs.removeFirst();
            }
        }
    }

    /**
     * Wakes the worker so its wait loop sees released, then joins it; if interrupted while
     * joining, restores the interrupt status and returns without waiting further.
     */
    @Override
    public void release() {
        synchronized (this.lock) {
            this.released = true;
            this.lock.notify();
        }
        try {
            join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Pushes the buffer back on the free output stack, which may let a worker blocked on a missing
     * output proceed.
     */
    protected void releaseOutputBuffer(OutputBuffer buffer) {
        synchronized (this.lock) {
            OutputBuffer[] outputBufferArr = this.outputBuffers;
            int i = this.freeOutputCount;
            this.freeOutputCount = i + 1;
            outputBufferArr[i] = buffer;
            signalIfReady();
        }
    }

    private void checkError() {
        if (this.pendingError != null) {
            throw throwUnchecked(this.pendingError);
        }
    }

    /**
     * Notifies only when the worker could take an input, so queueing with no free output leaves it
     * waiting.
     */
    private void signalIfReady() {
        if (hasWork()) {
            this.lock.notify();
        }
    }

    /**
     * Loops until processNext returns false after release or a decode error; an interrupt during
     * the wait becomes an IllegalStateException.
     */
    @Override
    public final void run() {
        try {
            while (processNext()) {
            }
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Takes one input and one output under the lock, decodes outside it so callers can keep
     * queueing and polling, then files the result under the lock again; the input always returns
     * to the free stack unless decode fails.
     */
    private boolean processNext() throws InterruptedException {
        OutputBuffer outputBuffer;
        DecoderBuffer inputBuffer;
        boolean flush;
        synchronized (this.lock) {
            while (!this.released && !hasWork()) {
                this.lock.wait();
            }
            if (this.released) {
                return false;
            }
            inputBuffer = (DecoderBuffer) this.pendingInputs.removeFirst();
            OutputBuffer[] outputBufferArr = this.outputBuffers;
            int i = this.freeOutputCount - 1;
            this.freeOutputCount = i;
            outputBuffer = outputBufferArr[i];
            flush = this.flushRequested;
            this.flushRequested = false;
        }
        outputBuffer.clearFlags();
        // An end-of-stream input is passed through as an end-of-stream output without decoding.
        if (inputBuffer.hasFlags(FlagBuffer.FLAG_END_OF_STREAM)) {
            outputBuffer.addFlags(FlagBuffer.FLAG_END_OF_STREAM);
        } else {
            if (inputBuffer.hasFlags(FlagBuffer.FLAG_DECODE_ONLY)) {
                outputBuffer.addFlags(FlagBuffer.FLAG_DECODE_ONLY);
            }
            // On failure the worker stops, and callers see the exception on their next dequeue or
            // queue call.
            this.pendingError = decode(inputBuffer, outputBuffer, flush);
            if (this.pendingError != null) {
                synchronized (this.lock) {
                    return false;
                }
            }
        }
        synchronized (this.lock) {
            // A flush that arrived during decode, or a decode-only output, sends the output back to
            // the free stack instead of delivering it.
            if (this.flushRequested || outputBuffer.hasFlags(FlagBuffer.FLAG_DECODE_ONLY)) {
                OutputBuffer[] outputBufferArr2 = this.outputBuffers;
                int i2 = this.freeOutputCount;
                this.freeOutputCount = i2 + 1;
                outputBufferArr2[i2] = outputBuffer;
            } else {
                this.pendingOutputs.addLast(outputBuffer);
            }
            // The input is recycled whether its output was delivered or dropped.
            DecoderBuffer[] decoderBufferArr = this.inputBuffers;
            int inputIndex = this.freeInputCount;
            this.freeInputCount = inputIndex + 1;
            decoderBufferArr[inputIndex] = inputBuffer;
        }
        return true;
    }

    /**
     * Both conditions are needed: e.g. with 2 inputs pending but 0 free outputs the worker keeps
     * waiting until releaseOutputBuffer.
     */
    private boolean hasWork() {
        return !this.pendingInputs.isEmpty() && this.freeOutputCount > 0;
    }

    /**
     * Returns null on success or the exception to record; flushed is true when flush was called
     * since the previous input was taken.
     */
    protected abstract Exception decode(DecoderBuffer decoderBuffer, OutputBuffer outputBuffer, boolean flushed);

    protected abstract DecoderBuffer createInputBuffer();

    protected abstract OutputBuffer createOutputBuffer();

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException throwUnchecked(Throwable thrown) throws T {
        // Erasure makes this cast unchecked, so the original exception propagates unchanged; the
        // return type only lets callers write throw.
        throw (T) thrown;
    }

    public interface Callback {
        void invoke(Object value);
    }
}
