package com.calrovan.warmline;

import com.calrovan.CallJobs;

/** The call jobs in the warmline variant. */
public class CallTest extends CallJobs {
}
