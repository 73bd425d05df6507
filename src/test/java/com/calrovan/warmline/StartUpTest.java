package com.calrovan.warmline;

import com.calrovan.StartUpJobs;

/** The start-up jobs in the warmline variant. */
public class StartUpTest extends StartUpJobs {
}
