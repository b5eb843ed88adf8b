/*
 * Runs as an Android service that turns app requests into API command objects and hands them to
 * the dispatch method inherited from ApiService. Each public request method builds one command,
 * gives it the application context, and dispatches it. The account, content and theme requests
 * pass 1. The five task-related requests (recordings, answers, skips and reports) also call
 * setAttempts(-1) and pass 2. Activities reach these methods by binding and calling getService on
 * the returned binder, while the inherited bound flag follows the bind, rebind and unbind
 * callbacks.
 */
package nl.obleza.sprekendnederland.api;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.io.File;

import nl.elvemex.lib.api.service.ApiService;
import nl.elvemex.lib.util.Logger;
import nl.obleza.sprekendnederland.api.command.BaseCommand;
import nl.obleza.sprekendnederland.api.command.FinalizeCommand;
import nl.obleza.sprekendnederland.api.command.GetContentCommand;
import nl.obleza.sprekendnederland.api.command.GetCurrentThemeCommand;
import nl.obleza.sprekendnederland.api.command.GetMessageCommand;
import nl.obleza.sprekendnederland.api.command.GetProfileCommand;
import nl.obleza.sprekendnederland.api.command.GetTasksCommand;
import nl.obleza.sprekendnederland.api.command.GetThemesCommand;
import nl.obleza.sprekendnederland.api.command.LoginCommand;
import nl.obleza.sprekendnederland.api.command.LogoutCommand;
import nl.obleza.sprekendnederland.api.command.RegisterCommand;
import nl.obleza.sprekendnederland.api.command.ReportInappropriateRecordingCommand;
import nl.obleza.sprekendnederland.api.command.ResetPasswordCommand;
import nl.obleza.sprekendnederland.api.command.SaveAnswerCommand;
import nl.obleza.sprekendnederland.api.command.SaveRecordingCommand;
import nl.obleza.sprekendnederland.api.command.SkipTaskCommand;
import nl.obleza.sprekendnederland.model.Answer;
import nl.obleza.sprekendnederland.model.Task;

public class ApiManagerService extends ApiService {
	private static final String TAG = ApiManagerService.class.getName();
	/**
	 * One binder per service instance, so every client that binds receives this same object.
	 */
	private final IBinder binder = new ApiManagerServiceBinder();

	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId) {
		super.onStartCommand(intent, flags, startId);

		// START_STICKY asks Android to recreate the service if its process is killed while the
		// service is started.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public IBinder onBind(final Intent intent) {
		this.bound = true;
		return this.binder;
	}

	@Override
	public void onRebind(final Intent intent) {
		this.bound = true;
	}

	@Override
	public boolean onUnbind(final Intent intent) {
		this.bound = false;
		// Returning true makes Android call onRebind instead of onBind when a client binds again
		// later, which is why onRebind also sets bound.
		return true;
	}

	public boolean hasToken() {
		// A bare BaseCommand is created only to ask whether a token is present and is never
		// dispatched. Its context is set before the check, the same order used for the dispatched
		// commands.
		final BaseCommand command = new BaseCommand();
		command.setContext(getApplicationContext());
		return command.hasToken();
	}

	public void getContent(final String key) {
		Logger.debug(TAG, "getContent");
		final GetContentCommand command = new GetContentCommand(key);
		command.setContext(getApplicationContext());
		dispatch(command, 1);
	}

	public void getMessage() {
		Logger.debug(TAG, "getMessage");
		final GetMessageCommand command = new GetMessageCommand();
		command.setContext(getApplicationContext());
		dispatch(command, 1);
	}

	public void registerUser(final String email, final String password, final String deviceId) {
		Logger.debug(TAG, "registerUser");
		final RegisterCommand command = new RegisterCommand(email, password, deviceId);
		command.setContext(getApplicationContext());
		dispatch(command, 1);
	}

	/**
	 * The parameters differ from Object.finalize(), so this overloads that method rather than
	 * overriding it and is never called by the garbage collector. It takes latitude before
	 * longitude.
	 */
	public void finalize(final double latitude, final double longitude, final double mapzoom) {
		Logger.debug(TAG, "finalize");
		final FinalizeCommand command = new FinalizeCommand(latitude, longitude, mapzoom);
		command.setContext(getApplicationContext());
		dispatch(command, 1);
	}

	public void loginUser(final String email, final String password, final String deviceId) {
		Logger.debug(TAG, "loginUser");
		final LoginCommand command = new LoginCommand(email, password, deviceId);
		command.setContext(getApplicationContext());
		dispatch(command, 1);
	}

	public void logoutUser(final String deviceId) {
		Logger.debug(TAG, "logoutUser");
		final LogoutCommand command = new LogoutCommand(deviceId);
		command.setContext(getApplicationContext());
		dispatch(command, 1);
	}

	public void resetPassword(final String email) {
		Logger.debug(TAG, "resetPassword");
		final ResetPasswordCommand command = new ResetPasswordCommand(email);
		command.setContext(getApplicationContext());
		dispatch(command, 1);
	}

	public void getThemes() {
		Logger.debug(TAG, "getThemes");
		final GetThemesCommand command = new GetThemesCommand();
		command.setContext(getApplicationContext());
		dispatch(command, 1);
	}

	public void getCurrentTheme() {
		Logger.debug(TAG, "getCurrentTheme");
		final GetCurrentThemeCommand command = new GetCurrentThemeCommand();
		command.setContext(getApplicationContext());
		dispatch(command, 1);
	}

	public void getTasks() {
		Logger.debug(TAG, "getTasks");
		final GetTasksCommand command = new GetTasksCommand();
		command.setContext(getApplicationContext());
		dispatch(command, 1);
	}

	public void getProfile() {
		Logger.debug(TAG, "getProfile");
		final GetProfileCommand command = new GetProfileCommand();
		command.setContext(getApplicationContext());
		dispatch(command, 1);
	}

	public void saveRecording(final Task task, final File recording) {
		Logger.debug(TAG, "saveRecording " + task.id + " " + recording.getName());
		final SaveRecordingCommand command = new SaveRecordingCommand(task, recording);
		command.setContext(getApplicationContext());
		// Same treatment as saveAnswer, skipTask and reportInappropriateRecording: attempts are
		// set to -1 and the dispatch argument is 2, unlike the account and content requests.
		command.setAttempts(-1);
		dispatch(command, 2);
	}

	/**
	 * Takes longitude before latitude, the reverse of finalize's order.
	 */
	public void saveRecording(final Task task, final File recording, final Double longitude, final Double latitude) {
		Logger.debug(TAG, "saveRecording " + task.id + " " + recording.getName() + " " + longitude + " " + latitude);
		final SaveRecordingCommand command = new SaveRecordingCommand(task, recording, longitude, latitude);
		command.setContext(getApplicationContext());
		command.setAttempts(-1);
		dispatch(command, 2);
	}

	public void saveAnswer(final Task task, final Answer answer) {
		Logger.debug(TAG, "saveAnswer " + task.id);
		final SaveAnswerCommand command = new SaveAnswerCommand(task, answer);
		command.setContext(getApplicationContext());
		command.setAttempts(-1);
		dispatch(command, 2);
	}

	public void skipTask(final Task task) {
		Logger.debug(TAG, "skipTask " + task.id);
		final SkipTaskCommand command = new SkipTaskCommand(task);
		command.setContext(getApplicationContext());
		command.setAttempts(-1);
		dispatch(command, 2);
	}

	public void reportInappropriateRecording(final Task task) {
		Logger.debug(TAG, "reportInappropriateRecording " + task.id);
		final ReportInappropriateRecordingCommand command = new ReportInappropriateRecordingCommand(task);
		command.setContext(getApplicationContext());
		command.setAttempts(-1);
		dispatch(command, 2);
	}

	public int nrOfRunningCommands() {
		// Delegates to the command queue inherited from ApiService.
		return this.commandQueue.nrOfRunningCommands();
	}

	public class ApiManagerServiceBinder extends Binder {
		/**
		 * Returns the service instance itself, so a bound client in the same process calls its
		 * request methods directly.
		 */
		public ApiManagerService getService() {
			return ApiManagerService.this;
		}
	}
}
