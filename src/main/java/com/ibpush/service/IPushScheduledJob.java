package com.ibpush.service;

/**
 * A job the system scheduled to bring the IB push connection up. The app passes it along when it
 * starts or stops the push service for that job; a start that is not tied to a job passes null.
 */
public interface IPushScheduledJob {
}
