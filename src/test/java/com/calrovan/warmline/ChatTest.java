package com.calrovan.warmline;

import com.calrovan.ChatJobs;

/** The chat jobs in the warmline variant. */
public class ChatTest extends ChatJobs {
}
