package com.mibevia.handlers.base;

import com.mibevia.resource.OutputItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Handler to take a string message, parse it, and perform actions with it,
 * maybe producing further output to be sent
 *
 */
public abstract class Handler {
    /**
     * Output collected while handling; each new handler instance starts empty.
     */
    protected List<OutputItem> output = new ArrayList<>();
}
