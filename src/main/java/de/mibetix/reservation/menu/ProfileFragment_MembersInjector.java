/*
 * Fills the injected fields of a ProfileFragment from five Dagger providers. The constructor or
 * create() binds the providers once. injectMembers() then assigns every field on each call, and
 * each static inject method sets a single field. The fields are package-private in ProfileFragment
 * and this class is in the same package, which is what allows the direct assignments.
 */
package de.mibetix.reservation.menu;

import com.squareup.otto.Bus;

import dagger.MembersInjector;

import de.mibetix.reservation.api.MibetixServiceController;
import de.mibetix.reservation.di.prefs.StringPreference;

import javax.inject.Provider;

public final class ProfileFragment_MembersInjector implements MembersInjector<ProfileFragment> {
  private final Provider<StringPreference> sessionPreferenceProvider;

  private final Provider<StringPreference> selectedSaloonSettingProvider;

  private final Provider<StringPreference> passwordSettingProvider;

  private final Provider<Bus> busProvider;

  private final Provider<MibetixServiceController> backendProvider;

  /**
   * The three StringPreference providers share a type and are told apart only by position:
   * session, selected salon, then password. Swapping two of them at a call site still compiles but
   * mixes up the preferences.
   */
  public ProfileFragment_MembersInjector(
      Provider<StringPreference> sessionPreferenceProvider,
      Provider<StringPreference> selectedSaloonSettingProvider,
      Provider<StringPreference> passwordSettingProvider,
      Provider<Bus> busProvider,
      Provider<MibetixServiceController> backendProvider) {
    this.sessionPreferenceProvider = sessionPreferenceProvider;
    this.selectedSaloonSettingProvider = selectedSaloonSettingProvider;
    this.passwordSettingProvider = passwordSettingProvider;
    this.busProvider = busProvider;
    this.backendProvider = backendProvider;
  }

  public static MembersInjector<ProfileFragment> create(
      Provider<StringPreference> sessionPreferenceProvider,
      Provider<StringPreference> selectedSaloonSettingProvider,
      Provider<StringPreference> passwordSettingProvider,
      Provider<Bus> busProvider,
      Provider<MibetixServiceController> backendProvider) {
    return new ProfileFragment_MembersInjector(
        sessionPreferenceProvider,
        selectedSaloonSettingProvider,
        passwordSettingProvider,
        busProvider,
        backendProvider);
  }

  @Override
  public void injectMembers(ProfileFragment instance) {
    // Rejects a null target before any provider is called.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each provider's get() runs on every injection, so whether a fragment receives a shared or a
    // new instance depends on that provider's binding.
    instance.sessionPreference = sessionPreferenceProvider.get();
    instance.selectedSaloonSetting = selectedSaloonSettingProvider.get();
    instance.passwordSetting = passwordSettingProvider.get();
    instance.bus = busProvider.get();
    instance.backend = backendProvider.get();
  }

  /**
   * Each static method sets one field from its provider, without the null check that
   * injectMembers() performs.
   */
  public static void injectSessionPreference(
      ProfileFragment instance, Provider<StringPreference> sessionPreferenceProvider) {
    instance.sessionPreference = sessionPreferenceProvider.get();
  }

  public static void injectSelectedSaloonSetting(
      ProfileFragment instance, Provider<StringPreference> selectedSaloonSettingProvider) {
    instance.selectedSaloonSetting = selectedSaloonSettingProvider.get();
  }

  public static void injectPasswordSetting(
      ProfileFragment instance, Provider<StringPreference> passwordSettingProvider) {
    instance.passwordSetting = passwordSettingProvider.get();
  }

  public static void injectBus(ProfileFragment instance, Provider<Bus> busProvider) {
    instance.bus = busProvider.get();
  }

  public static void injectBackend(
      ProfileFragment instance, Provider<MibetixServiceController> backendProvider) {
    instance.backend = backendProvider.get();
  }
}
