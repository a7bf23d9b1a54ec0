/*
 * Drains mDriver.mAsyncRecords in FIFO order while holding the mDriver monitor, so synchronous
 * commands cannot interleave with queued ones. Each record goes to DISPATCHED under the mReader
 * lock and then the record lock, the same order AsyncRecord.cancel uses. Its result or error
 * replaces the event argument as an ATDriverAsyncResult, and the event is sent after mReader is
 * released. An empty queue clears mDriver.mAsyncSender and ends the run. Any unexpected Throwable
 * fails the current record and every queued record that was not cancelled, using ERROR_OTHER.
 */
package danger.system.phone;

import danger.util.DEBUG;

final class AsyncSender implements Runnable
    {
        private ATDriver mDriver;

        public AsyncSender(ATDriver driver)
        {
            mDriver = driver;
        }

        public final void run() {
            // De-queue the first command on the queue.
            AsyncRecord rec = null;

            try {
                synchronized (mDriver) {
                    while (true) {
                        rec = null;

                        synchronized (mDriver.mAsyncRecords) {
                            // The queue is checked and mAsyncSender is cleared under the queue
                            // lock, so a record added after this check can see that no sender is
                            // running.
                            if (mDriver.mAsyncRecords.size() == 0) {
                                // No more items in the queue.
                                mDriver.mAsyncSender = null;
                                break;
                            }

                            rec = mDriver.mAsyncRecords.get(0);
                            mDriver.mAsyncRecords.remove(0);
                        }

                        Object result = null;

                        // Enter the critical region with a read lock on
                        // mReader. This prevents a cancel from racing with
                        // the dispatch of this record.
                        synchronized (mDriver.mReader) {
                            // A record cancelled while queued is skipped here; continue leaves
                            // both locks and never sends its event.
                            synchronized (rec) {
                                if (rec.mAsyncState == ATCancelable.STATE_CANCELLED)
                                {
                                    // Just discard the record if it got
                                    // cancelled while on the queue
                                    continue;
                                }

                                // Once DISPATCHED, a later cancel cannot discard the record; it
                                // can only try to abort it on the radio.
                                rec.mAsyncState = ATCancelable.STATE_DISPATCHED;
                            }

                            try {
                                // Types 2 and 3 produce a result; the others leave result null, so
                                // an event from them carries a null mResult.
                                switch (rec.type) {
                                case 1: // plain command
                                    mDriver.sendATCommand(rec.command);
                                    break;
                                case 2: // single-line response
                                    result = mDriver.sendATCommandGetResponse(rec.command, rec.responseMatch);
                                    break;
                                case 3: // multi-line response
                                    result = mDriver.sendATCommandGetMultilineResponse(rec.command, rec.responseMatch, false);
                                    break;
                                case 4: // command retried on timeout
                                    mDriver.sendATCommandRetryOnTimeout(rec.command, true);
                                    break;

                                case 5: // test: cause exception
                                    DEBUG.p("Processing AsyncRecord.TYPE_TEST_CAUSE_EXCEPTION");
                                    // A RuntimeException escapes the ATDriverError catch; finally
                                    // marks the record COMPLETE, and the outer handler then fails
                                    // this record and the whole remaining queue.
                                    throw new RuntimeException("AsyncRecord.TYPE_TEST_CAUSE_EXCEPTION");

                                default:
                                    DEBUG.p("ATDriver: unsupported async type");
                                    break;
                                }

                                if (rec.e != null) {
                                  // The caller's original argument moves into mUserArg, so the
                                  // target can recover it from the wrapper.
                                  rec.e.argument = new ATDriverAsyncResult(rec.e.argument, result, null);
                                }
                            }
                            catch (ATDriverError ex) {
                                if (rec.e != null) {
                                  rec.e.argument = new ATDriverAsyncResult(rec.e.argument, null, ex);
                                }
                            }
                            finally {
                                // Runs even when a RuntimeException escapes, so a dispatched
                                // record never stays DISPATCHED.
                                rec.mAsyncState = ATCancelable.STATE_COMPLETE;
                            }
                        }

                        // Sent after the mReader lock is released but still under mDriver, so the
                        // next record waits until this event has been handed off.
                        if (rec.e != null) {
                            rec.e.sendToTarget();
                            // Dropping the event reference stops this record from delivering it a
                            // second time.
                            rec.e = null;
                        }
                    }
                }
            }
            catch (Throwable err) {
                // Clears the sender so a later enqueue can start a new one, since this run ends
                // here.
                DEBUG.p("Error: unexpected exception; discarding AT async queue");
                err.printStackTrace();
                mDriver.mAsyncSender = null;

                // rec is null if the failure came before a record was dequeued; a CANCELLED record
                // gets no event.
                if (rec != null) {
                    synchronized (rec) {
                        if (rec.mAsyncState != ATCancelable.STATE_CANCELLED) {
                            rec.mAsyncState = ATCancelable.STATE_COMPLETE;
                            if (rec.e != null) {
                                rec.e.argument = new ATDriverAsyncResult(rec.e.argument, null, new ATDriverError(ATDriverError.ERROR_OTHER));
                                rec.e.sendToTarget();
                            }
                        }
                    }
                }
                // The records are reported and removed from mAsyncRecords.
                synchronized (mDriver.mAsyncRecords) {
                    // Every record still queued is failed with ERROR_OTHER unless it was
                    // cancelled, and the queue is left empty.
                    while (mDriver.mAsyncRecords.size() > 0) {
                        rec = mDriver.mAsyncRecords.get(0);
                        mDriver.mAsyncRecords.remove(0);
                        synchronized (rec) {
                            if (rec.mAsyncState != ATCancelable.STATE_CANCELLED) {
                                rec.mAsyncState = ATCancelable.STATE_COMPLETE;
                                if (rec.e != null) {
                                    rec.e.argument = new ATDriverAsyncResult(rec.e.argument, null, new ATDriverError(ATDriverError.ERROR_OTHER));
                                    rec.e.sendToTarget();
                                }
                            }
                        }
                    }
                }
            }
        }
    }
