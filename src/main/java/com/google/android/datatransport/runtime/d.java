/*
 * Builds the dependency graph behind the transport runtime and serves two objects from it: the
 * event store and the TransportRuntime. The only way to create one is the nested builder, which
 * demands a non-null Context and then calls the private constructor. The constructor runs
 * d(Context), which builds every provider from the ones made before it. Providers wrapped in
 * DoubleCheck.provider hand out one shared instance per component: the executor, backend registry,
 * SQLite store and runtime. The other providers build a fresh object on each get(). a() and b()
 * only read providers set during construction.
 */
package com.google.android.datatransport.runtime;

import android.content.Context;

import com.google.android.datatransport.runtime.backends.CreationContextFactory_Factory;
import com.google.android.datatransport.runtime.backends.MetadataBackendRegistry_Factory;
import com.google.android.datatransport.runtime.dagger.internal.DoubleCheck;
import com.google.android.datatransport.runtime.dagger.internal.InstanceFactory;
import com.google.android.datatransport.runtime.dagger.internal.Preconditions;
import com.google.android.datatransport.runtime.scheduling.DefaultScheduler;
import com.google.android.datatransport.runtime.scheduling.DefaultScheduler_Factory;
import com.google.android.datatransport.runtime.scheduling.SchedulingConfigModule_ConfigFactory;
import com.google.android.datatransport.runtime.scheduling.SchedulingModule_WorkSchedulerFactory;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.SchedulerConfig;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.Uploader;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.Uploader_Factory;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkInitializer;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkInitializer_Factory;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkScheduler;
import com.google.android.datatransport.runtime.scheduling.persistence.EventStore;
import com.google.android.datatransport.runtime.scheduling.persistence.EventStoreModule_DbNameFactory;
import com.google.android.datatransport.runtime.scheduling.persistence.EventStoreModule_SchemaVersionFactory;
import com.google.android.datatransport.runtime.scheduling.persistence.EventStoreModule_StoreConfigFactory;
import com.google.android.datatransport.runtime.scheduling.persistence.SQLiteEventStore;
import com.google.android.datatransport.runtime.scheduling.persistence.SQLiteEventStore_Factory;
import com.google.android.datatransport.runtime.scheduling.persistence.SchemaManager_Factory;
import com.google.android.datatransport.runtime.time.TimeModule_EventClockFactory;
import com.google.android.datatransport.runtime.time.TimeModule_UptimeClockFactory;

import java.util.concurrent.Executor;

import javax.inject.Provider;

// Component that wires the providers of the transport runtime together
final class d extends k {
  private Provider<Executor> a;
  private Provider<SQLiteEventStore> f;
  private Provider<TransportRuntime> l;
  private Provider<Context> b;
  private Provider<SchedulerConfig> g;
  private Provider<WorkScheduler> h;
  private Provider<DefaultScheduler> i;
  private Provider<Uploader> j;
  private Provider<WorkInitializer> k;
  private Provider d;
  private Provider c;
  private Provider e;

  /**
   * Returns a fresh builder. A Context must be given through b(Context) or c(Context) before its
   * a() builds the component.
   */
  public static k.a c() {
    return new b();
  }

  /**
   * Order matters here, because each line reads fields assigned on earlier lines. Moving a line
   * above its inputs would hand null providers to the factories. One event-store provider, f,
   * fills several argument slots through raw Provider casts, so all consumers share a single
   * store.
   */
  private void d(Context context) {
    this.a = DoubleCheck.provider(ExecutionModule_ExecutorFactory.create());
    // Wraps the given context so every get() returns that same instance.
    this.b = InstanceFactory.create(context);
    this.c = CreationContextFactory_Factory.create(this.b, TimeModule_EventClockFactory.create(), TimeModule_UptimeClockFactory.create());
    this.d = DoubleCheck.provider(MetadataBackendRegistry_Factory.create(this.b, this.c));
    this.e = SchemaManager_Factory.create(this.b, EventStoreModule_DbNameFactory.create(), EventStoreModule_SchemaVersionFactory.create());
    this.f = DoubleCheck.provider(SQLiteEventStore_Factory.create(TimeModule_EventClockFactory.create(), TimeModule_UptimeClockFactory.create(), EventStoreModule_StoreConfigFactory.create(), this.e));
    this.g = SchedulingConfigModule_ConfigFactory.create(TimeModule_EventClockFactory.create());
    this.h = SchedulingModule_WorkSchedulerFactory.create(this.b, (Provider) this.f, this.g, TimeModule_UptimeClockFactory.create());
    // f is passed for two separate parameters, so both receive the same singleton store.
    this.i = DefaultScheduler_Factory.create(this.a, this.d, this.h, (Provider) this.f, (Provider) this.f);
    this.j = Uploader_Factory.create(this.b, this.d, (Provider) this.f, this.h, this.a, (Provider) this.f, TimeModule_EventClockFactory.create());
    this.k = WorkInitializer_Factory.create(this.a, (Provider) this.f, this.h, (Provider) this.f);
    this.l = DoubleCheck.provider(TransportRuntime_Factory.create(TimeModule_EventClockFactory.create(), TimeModule_UptimeClockFactory.create(), (Provider) this.i, this.j, this.k));
  }

  @Override
  EventStore a() {
    // Because f is double-checked, repeated calls return the same SQLiteEventStore, exposed as an
    // EventStore.
    return this.f.get();
  }

  @Override
  TransportRuntime b() {
    // Returns the single runtime; the first call builds it along with its scheduler, uploader and
    // work initializer dependencies.
    return this.l.get();
  }

  private d(Context context) {
    d(context);
  }

  /**
   * Field a holds the context and stays null until a setter is called.
   */
  private static final class b implements k.a {
    private Context a;

    @Override
    public k a() {
      // Fails with an exception when no context was set, before the component is created.
      Preconditions.checkBuilderRequirement(this.a, android.content.Context.class);
      return new d(this.a);
    }

    @Override
    public k.a b(Context context) {
      // Delegates to c so both setters share the same null check.
      c(context);
      return this;
    }

    public b c(Context context) {
      // A null context is rejected here with an exception, at set time rather than at build time.
      this.a = Preconditions.checkNotNull(context);
      return this;
    }
  }
}
