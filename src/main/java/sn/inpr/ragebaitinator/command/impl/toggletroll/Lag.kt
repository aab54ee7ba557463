package sn.inpr.ragebaitinator.command.impl.toggletroll

import io.netty.channel.Channel
import io.netty.channel.ChannelDuplexHandler
import io.netty.channel.ChannelHandlerContext
import io.netty.channel.ChannelPromise
import io.netty.util.ReferenceCountUtil
import io.netty.util.concurrent.ScheduledFuture
import java.nio.channels.ClosedChannelException
import java.util.ArrayDeque
import java.util.concurrent.TimeUnit
import kotlin.math.max
import org.bukkit.Material
import org.bukkit.command.CommandSender
import sn.inpr.ragebaitinator.command.def.Args
import sn.inpr.ragebaitinator.command.def.BaseToggleTroll
import sn.inpr.ragebaitinator.command.def.CommandInfo
import sn.inpr.ragebaitinator.command.def.Parameter
import sn.inpr.ragebaitinator.command.def.RemoveReason
import sn.inpr.ragebaitinator.type.RbPlayer
import sn.inpr.ragebaitinator.utility.MathUtil

@CommandInfo(
	name = "lag",
	description = "Makes a player \"lag\".",
	category = CommandInfo.Category.MOVEMENT,
	icon = Material.REPEATER,
	attributes = [CommandInfo.Attribute.LOGOUT]
)
class Lag : BaseToggleTroll() {

	// One direction ("lane": every packet while that direction was lagging,
	// in order) of one session. Only ever touched from the channel's own
	// event loop.
	private class Lane {

		private class Held(val deadline: Long, val pass: () -> Unit, val discard: () -> Unit)

		private val held = ArrayDeque<Held>()
		private var timer: ScheduledFuture<*>? = null

		// The most recent deadline handed out. Keeps the lane monotone (FIFO)
		// for as long as jitter randomized each delay.
		private var last = 0L

		fun hold(ctx: ChannelHandlerContext, delayNanos: Long, pass: () -> Unit, discard: () -> Unit) {
			val now = System.nanoTime()
			// Clamping to the previous deadline keeps the lane in order even when jitter shortens
			// this delay. For example, with the last deadline at 1000 and now + delay = 990, this
			// packet is due at 1000 and cannot overtake the one before it.
			val deadline = max(last, now + delayNanos)
			last = deadline

			// Nothing in flight and the packet is already due: zero overhead.
			if (held.isEmpty() && deadline <= now) {
				pass()
				return
			}

			held.addLast(Held(deadline, pass, discard))
			// At most one timer exists per lane, and it is aimed at the head of the queue. Because
			// deadlines never decrease, the head is always the earliest packet due.
			if (timer == null) {
				arm(ctx)
			}
		}

		private fun arm(ctx: ChannelHandlerContext) {
			// The head's deadline may already have passed by the time this runs, so a negative
			// delay becomes an immediate run.
			val delay = (held.first.deadline - System.nanoTime()).coerceAtLeast(0L)
			timer = ctx.executor().schedule({ release(ctx) }, delay, TimeUnit.NANOSECONDS)
		}

		private fun release(ctx: ChannelHandlerContext) {
			// This is cleared before any packet is passed, so a pending timer is never recorded
			// after it has fired.
			timer = null
			val now = System.nanoTime()
			while (held.isNotEmpty() && held.first.deadline <= now) {
				held.removeFirst().pass()
			}
			if (held.isNotEmpty()) {
				arm(ctx)
			}
		}

		// Hand everything off immediately, in order, and stop the timer. Used
		// when the handler is removed from a still-alive channel (disabling a
		// troll or removing a player) so queued packets are not lost in flight.
		fun flushAll() {
			timer?.cancel(false)
			timer = null
			while (held.isNotEmpty()) {
				held.removeFirst().pass()
			}
			// Resetting lets packets that arrive after a flush be timed from now rather than
			// queued behind deadlines that were already handed out.
			last = 0
		}

		// Drop everything. Used when the connection is dead (channel inactive).
		fun discardAll() {
			timer?.cancel(false)
			timer = null
			while (held.isNotEmpty()) {
				held.removeFirst().discard()
			}
		}

	}

	// Both ways. `inbound` is what the client sent (after the handler sits in
	// the pipeline), `outbound` is what the client will receive.
	private class Road(val inbound: Lane, val outbound: Lane) {

		fun flushAll() {
			// Outbound first: anything a lag-held inbound packet triggers is
			// queued behind it either way, and must not land ahead of it.
			outbound.flushAll()
			inbound.flushAll()
		}

		fun discardAll() {
			inbound.discardAll()
			outbound.discardAll()
		}

	}

	/**
	 * These fields are written from the command side and read on the event loop, so they are
	 * volatile.
	 */
	private class LagHandler(@Volatile var rtt: Long, @Volatile var jitter: Long) : ChannelDuplexHandler() {

		@Volatile
		var enabled = true

		private val road = Road(Lane(), Lane())

		private fun oneTripNanos(): Long {
			if (!enabled) return 0

			// The RTT is the full round trip, so each direction only pays half.
			val millis = (this.rtt + MathUtil.random(-this.jitter, this.jitter)) / 2
			return TimeUnit.MILLISECONDS.toNanos(millis.coerceAtLeast(0L))
		}

		fun disable(channel: Channel) {
			// New packets get zero delay at once, but they still queue behind any held ones until
			// the event loop flushes them.
			this.enabled = false
			channel.eventLoop().execute {
				// Bail out if the handler is already gone from the pipeline.
				if (channel.pipeline().context(this) == null) return@execute

				road.flushAll()
				channel.pipeline().remove(this)
			}
		}

		/**
		 * The message is kept unreleased while held. It is released only if it is discarded.
		 */
		override fun channelRead(ctx: ChannelHandlerContext, msg: Any) {
			road.inbound.hold(
				ctx, oneTripNanos(),
				pass = { ctx.fireChannelRead(msg) },
				discard = { ReferenceCountUtil.release(msg) }
			)
		}

		override fun write(ctx: ChannelHandlerContext, msg: Any, promise: ChannelPromise) {
			road.outbound.hold(
				ctx, oneTripNanos(),
				// Flush as well: the original flush has already passed by the
				// time a held write goes out.
				pass = { ctx.writeAndFlush(msg, promise) },
				discard = {
					ReferenceCountUtil.release(msg)
					promise.tryFailure(ClosedChannelException())
				}
			)
		}

		override fun channelInactive(ctx: ChannelHandlerContext) {
			// Nothing held can ever be delivered; also keeps held packets (and
			// the buffers they retain) from leaking. Drop the held packets and
			// let the event continue.
			road.discardAll()
			ctx.fireChannelInactive()
		}

		override fun handlerRemoved(ctx: ChannelHandlerContext) {
			// Safety net for removal by other paths.
			if (ctx.channel().isActive) {
				road.flushAll()
			} else {
				road.discardAll()
			}
		}

	}

	private class Session(val channel: Channel, val handler: LagHandler)

	private val rtt = param<Long>(
		"RTT",
		"The round-trip time (RTT) in milliseconds (min 2, max 10000)",
		default = 300L,
		range = 2L..10000L
	)

	private val jitter = param<Long>(
		"Jitter",
		"The amount of randomness to add to the RTT (min 0, max 100)",
		default = 5L,
		range = 0L..100L
	)

	override val syntax: List<Parameter<*>> = withTarget(rtt, jitter)

	override fun onDisable() {
		fieldValues<Session>("session").forEach { it.handler.disable(it.channel) }
	}

	override fun init(sender: CommandSender, target: RbPlayer, args: Args): String {
		val rtt = args[this.rtt]
		val jitter = args[this.jitter]

		// The result is null if the user has no connection or the connection is not a Netty
		// channel.
		val channel = target.packetEventsUser?.channel as? Channel
		if (channel == null) {
			return errPlaceholdersOr("noConnection", "%prefix% &cCould not find %player%'s connection", target).toString()
		}

		val handler = LagHandler(rtt, jitter)
		// The pipeline is changed on the channel's event loop. The session below is stored
		// straight away, before the handler is actually installed.
		channel.eventLoop().execute {
			val pipeline = channel.pipeline()
			// Replace a handler left over from an earlier install.
			if (pipeline.get(HANDLER) != null) {
				// Removing the old handler runs its handlerRemoved, which flushes or drops
				// whatever it still holds.
				pipeline.remove(HANDLER)
			}
			// At the head of the pipeline, reads are held before any other handler sees them, and
			// writes are held after every other handler has processed them.
			pipeline.addFirst(HANDLER, handler)
		}

		setField(target, "session", Session(channel, handler))

		return placeholdersOr("init", "%prefix% %c1%%player% %c2%is now on Wi-Fi", target).toString()
	}

	override fun deinit(sender: CommandSender, target: RbPlayer): String {
		return placeholdersOr("deinit", "%prefix% %c1%%player% %c2%is no longer lagging", target).toString()
	}

	override fun onRemovePlayer(player: RbPlayer, reason: RemoveReason) {
		// Without a session, no handler was ever installed for this player.
		val session = rawField(player, "session") as Session? ?: return
		session.handler.disable(session.channel)
	}

	private companion object {

		const val HANDLER = "ragebaitinator_lag"

	}

}
