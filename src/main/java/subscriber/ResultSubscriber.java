package subscriber;

import rx.Subscriber;

/**
 * The subscriber that the screens hand to ApiClient: each one overrides onNext, onCompleted and
 * onError. Raw use (new ResultSubscriber() { onNext(Object) }) is the common form.
 */
public abstract class ResultSubscriber<T> extends Subscriber<T> {
}
