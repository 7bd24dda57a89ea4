/*
 * Keeps one shared LiveDataOperation for each pair of operation class and parameters and hands it
 * to every caller asking for that pair; listeners attach to the shared instance. Operations are
 * created by reflection, set up with the application and added to mOperations, and no method here
 * removes them. Statistics takes a count of the operations by state.
 */
package com.alvetro.niuwa.module.story.data;

import com.alvetro.niuwa.MyApplication;
import com.alvetro.niuwa.module.story.data.live.LiveDataListener;
import com.alvetro.niuwa.module.story.data.live.LiveDataOperation;
import com.alvetro.niuwa.module.story.data.live.LiveDataParameters;

import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class LiveDataManager {

  private final Set<LiveDataOperation> mOperations = new HashSet<LiveDataOperation>();
  private MyApplication mApplication;

  public LiveDataManager(MyApplication application) {
    mApplication = application;
  }

  public LiveDataOperation initLiveData(Class<? extends LiveDataOperation> operationType, @Nullable LiveDataParameters parameters) {
    // Null is mapped to NO_PARAMETERS, so callers passing null share one operation.
    if (parameters == null)
      parameters = LiveDataParameters.NO_PARAMETERS;
    for (LiveDataOperation operation : mOperations) {
      // Requires an exact class match, so subclasses do not match, plus equal parameters; the scan
      // is linear over all operations.
      if (operation.getClass() == operationType && operation.getParams().equals(parameters))
        return operation;
    }
    try {
      // newInstance needs an accessible no-argument constructor, and its failures are wrapped in
      // RuntimeException.
      LiveDataOperation operation = operationType.newInstance();
      operation.setUp(mApplication, parameters);
      mOperations.add(operation);
      return operation;
    } catch (java.lang.InstantiationException e) {
      throw new RuntimeException(e);
    } catch (IllegalAccessException e) {
      throw new RuntimeException(e);
    }
  }

  public void registerForLiveData(Class<? extends LiveDataOperation> operationType, @Nullable LiveDataParameters parameters, @NotNull LiveDataListener<?, ?> listener) {
    initLiveData(operationType, parameters).addListener(listener);
  }

  public void unregisterForLiveData(@NotNull LiveDataListener<?,?> listener) {
    // The listener does not say which operation it belongs to, so it is removed from every
    // operation.
    for (LiveDataOperation operation : mOperations)
      operation.removeListener(listener);
  }

  public Statistics getStatistics() {
    return new Statistics();
  }
  /**
   * Counted once at construction, so later state changes are not reflected. For example, with
   * three operations, two SUCCESS and one LOADING, operations is 3, operations_success is 2 and
   * operations_loading is 1.
   */
  public class Statistics {
    public int operations = 0;
    public int operations_not_started = 0;
    public int operations_loading = 0;
    public int operations_success = 0;
    public int operations_failed = 0;
    public int operations_expired = 0;
    private Statistics() {
      for (LiveDataOperation operation : mOperations) {
        operations++;
        switch (operation.getState()) {
          case NOT_STARTED:
            operations_not_started++;
            break;
          case LOADING:
            operations_loading++;
            break;
          case SUCCESS:
            operations_success++;
            break;
          case FAILED:
            operations_failed++;
            break;
          case EXPIRED:
            operations_expired++;
            break;
          default:
        }
      }
    }
  }
}
