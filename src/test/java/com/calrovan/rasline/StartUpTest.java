package com.calrovan.rasline;

import com.calrovan.StartUpJobs;

/** The start-up jobs in the rasline variant. */
public class StartUpTest extends StartUpJobs {
}
