package com.calrovan.rasline;

import com.calrovan.CallJobs;

/** The call jobs in the rasline variant. */
public class CallTest extends CallJobs {
}
