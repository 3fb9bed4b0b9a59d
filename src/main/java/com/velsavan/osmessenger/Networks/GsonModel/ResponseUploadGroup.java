package com.velsavan.osmessenger.Networks.GsonModel;

/**
 * The answer of the multipart groupmessages/saveGroupMessage; the same fields as the personal
 * answer (error, the server id of the message and the stored message).
 */
public class ResponseUploadGroup extends ResponseUploadPersonal {
}
