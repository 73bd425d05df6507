package com.calrovan.rasline;

import com.calrovan.ChatJobs;

/** The chat jobs in the rasline variant. */
public class ChatTest extends ChatJobs {
}
