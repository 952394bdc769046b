package com.mibevia.resource;

/**
 * A queued transfer: the record with its progress and rate, which stay on this side and are never sent.
 */
public class TransNamedResource extends NamedResource {
    Integer progress = 0;
    Long proccessRate = 0L;

    public TransNamedResource(NamedResource rec) {
        super(rec);
    }

    public Integer getProgress() {
        return progress;
    }

    public void setProgress(Integer progress) {
        this.progress = progress;
    }

    public Long getProccessRate() {
        return proccessRate;
    }

    public void setProccessRate(Long proccessRate) {
        this.proccessRate = proccessRate;
    }
}
