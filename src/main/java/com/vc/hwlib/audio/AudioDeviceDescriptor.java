/*
 * Models one audio endpoint as a descriptor that carries an input type, an output type and one
 * parameter block per direction, built either from an Android AudioDeviceInfo or from library
 * device types alone. A direction the device lacks gets a shared placeholder block that is
 * permanently INVALID and throws if it is changed, so callers check isInput or isOutput first.
 * Descriptors can be linked to a complementary descriptor so that invalidation and state resets
 * reach both halves of a pair. updateFrom merges a fresh scan into an existing descriptor and
 * reports whether audio must restart, and DeviceUUID derives a stable text key from the
 * description and types.
 */
package com.vc.hwlib.audio;

import android.media.AudioDeviceInfo;
import android.os.Build;

import androidx.annotation.RequiresApi;

import com.vc.data.AudioDeviceConstants;
import com.vc.data.enums.AudioInDeviceType;
import com.vc.data.enums.AudioOutDevice;
import com.vc.hwlib.bluetooth.BluetoothDeviceInfo;
import com.vc.utils.txt.FormatHelper;

import java.util.zip.CRC32;

@SuppressWarnings("unused")
public final class AudioDeviceDescriptor {

	static final String TAG = "AudioDeviceDescriptor";
	/**
	 * One shared instance backs every missing direction; it starts INVALID, so isChecked and
	 * isSetupFailed are false on it and the reset methods never reach its throwing invalidate.
	 */
	private static final DevParams sBadParams = new DevParamsBad();
	private static final String EmptyDescr = "<no descr>";

	/**
	 * Bluetooth devices start not ready and every other type starts ready; setReady changes it
	 * later.
	 */
	private boolean m_ready;

	public String description = EmptyDescr;
	private int m_id;

	/**
	 * Paired device; a device with both input and output types is paired with itself.
	 */
	private AudioDeviceDescriptor m_complementaryDevice;

	final AudioInDeviceType m_typeIn;
	final AudioOutDevice m_typeOut;

	/// Bluetooth device info, if any.
	private BluetoothDeviceInfo m_bluetoothInfo;

	/// in/out device parameters; index 0 is input, index 1 is output
	private final DevParams[] m_params;

	@RequiresApi(api = Build.VERSION_CODES.M)
	AudioDeviceDescriptor( AudioDeviceInfo _sysDev )
	{
		m_complementaryDevice = null;
		m_bluetoothInfo = null;
		m_id = -1;
		description = EmptyDescr;
		m_params = new DevParams[ 2 ];

		// A system device may be a source, a sink or both; each direction it supports gets its own
		// holder wrapping the same AudioDeviceInfo.
		final boolean in = _sysDev.isSource();
		final boolean out = _sysDev.isSink();
		final int sysType = _sysDev.getType();
		m_typeIn = in ? AudioInDeviceType.find( sysType ) : AudioInDeviceType.NONEXISTENT;
		m_typeOut = out ? AudioOutDevice.find( _sysDev.getType() ) : AudioOutDevice.NONEXISTENT;

		m_params[ 0 ] = ( m_typeIn == AudioInDeviceType.NONEXISTENT )
				? sBadParams : new DevParams( new SysParamHolderApi23( _sysDev ) );
		m_params[ 1 ] = ( m_typeOut == AudioOutDevice.NONEXISTENT )
				? sBadParams : new DevParams( new SysParamHolderApi23( _sysDev ) );

		// For a device that is both source and sink, the output type decides the Bluetooth check.
		setReady( !AudioDeviceConstants.isBlueTooth( out ? m_typeOut.toInt() : m_typeIn.toInt() ) );
		// The product name is a CharSequence, so it is copied into a String here.
		description = ( new StringBuilder( _sysDev.getProductName() ) ).toString() ;
	}

	AudioDeviceDescriptor(AudioInDeviceType inType )
	{
		m_complementaryDevice = null;
		m_bluetoothInfo = null;
		m_id = -1 ;
		description = EmptyDescr;
		m_params = new DevParams[ 2 ];

		m_typeIn = inType;
		m_typeOut = inType.getOutputDevice();

		m_params[ 0 ] = new DevParams();
		// The output side exists only if the input type maps to an output device; otherwise it
		// uses the shared placeholder.
		m_params[ 1 ] = ( m_typeOut == AudioOutDevice.NONEXISTENT )
				? sBadParams : new DevParams();

		setReady( !AudioDeviceConstants.isBlueTooth( inType.toInt() ) );
	}

	AudioDeviceDescriptor(AudioInDeviceType in,
						  AudioOutDevice out)
	{
		m_complementaryDevice = null;
		m_bluetoothInfo = null;
		m_id = -1 ;
		description = EmptyDescr;
		m_params = new DevParams[ 2 ];

		m_typeIn  = in;
		m_typeOut = out;

		final boolean inOk  = ( in  != AudioInDeviceType.NONEXISTENT );
		final boolean outOk = ( out != AudioOutDevice.NONEXISTENT ) ;

		m_params[ 0 ] = !inOk  ? sBadParams : new  DevParams();
		m_params[ 1 ] = !outOk ? sBadParams : new  DevParams();

		// A device with both directions is paired with itself, so the reset methods also reach its
		// other direction.
		setReady( !AudioDeviceConstants.isBlueTooth( outOk ? out.toInt() : in.toInt() ) );
		if(inOk && outOk)
			m_complementaryDevice = this;
	}

	AudioDeviceDescriptor(AudioOutDevice outType)
	{
		m_complementaryDevice = null;
		m_bluetoothInfo = null;
		m_id = -1 ;
		description = EmptyDescr;
		m_params = new DevParams[ 2 ];

		m_typeIn = outType.getInputDevice();
		m_typeOut = outType;

		m_params[ 0 ] = ( m_typeIn  == AudioInDeviceType.NONEXISTENT ) ? sBadParams : new DevParams();
		m_params[ 1 ] = new DevParams();

		setReady( !AudioDeviceConstants.isBlueTooth( outType.toInt() ) );
	}

	public final void setReady(boolean ready) { m_ready = ready; }

	public final int getId() { return m_id; }

	public void setId( int id ) { m_id = id; }

	/**
	 * Hard-invalidates only the directions this device has, because the placeholder used for a
	 * missing direction throws on invalidate.
	 */
	private void invalidate_internal()
	{
		if( isInput() )
			getInParams().invalidate( true );
		if( isOutput() )
			getOutParams().invalidate( true );
	}

	public final void invalidate()
	{
		invalidate_internal();
		// A self-paired device is skipped here so its parameters are not invalidated twice.
		if( m_complementaryDevice != null && m_complementaryDevice != this )
			m_complementaryDevice.invalidate_internal();
	}

	public final boolean hasComplementary() { return null != m_complementaryDevice; }
	public final boolean isComplementary(final AudioDeviceDescriptor rhs )
	{
		// Compares by id rather than by reference, so the result depends on ids set through setId.
		return m_complementaryDevice != null && rhs != null && m_complementaryDevice.getId() == rhs.getId();
	}
	public final boolean isInput() { return m_typeIn != AudioInDeviceType.NONEXISTENT; }
	public final boolean isOutput() { return m_typeOut != AudioOutDevice.NONEXISTENT; }
	public final boolean isReady() { return m_ready; }

	/**
	 * Returns true when Bluetooth info or system parameters changed, which the caller treats as a
	 * need to restart. Bluetooth info is only taken from rhs when rhs has some; a null on rhs
	 * leaves the current value in place.
	 */
	public final boolean updateFrom( final AudioDeviceDescriptor rhs )
	{
		boolean needRestart = false ;
		if( rhs.m_bluetoothInfo != null )
		{
			if( ( m_bluetoothInfo == null ) ||
				!m_bluetoothInfo.equals( rhs.m_bluetoothInfo ) )
			{
				m_bluetoothInfo = rhs.m_bluetoothInfo ;
				needRestart = true ;
			}
		}
		if( isInput() && rhs.getInParams().hasSysParams() )
			needRestart = getInParams().updateFrom( rhs.getInParams() ) || needRestart;
		if( isOutput() && rhs.getOutParams().hasSysParams() )
			needRestart = getOutParams().updateFrom( rhs.getOutParams() ) || needRestart;

		// Any SETUP_FAILED state is cleared after a merge, so a retry is allowed against the
		// refreshed device.
		resetFailedState();
		return needRestart;
	}

	/**
	 * Moves CHECKED blocks back to UNCHECKED on this device and on the opposite direction of its
	 * complement, so measured parameters are discarded for both halves of a pair.
	 */
	public final void resetCheckedState()
	{
		if( isOutput() )
		{
			if( getOutParams().isChecked() )
				getOutParams().invalidate( false );
			if( hasComplementary() && m_complementaryDevice.getInParams().isChecked() )
				m_complementaryDevice.getInParams().invalidate( false );
		}
		if( isInput() )
		{
			if( getInParams().isChecked() )
				getInParams().invalidate( false );
			if( hasComplementary() && m_complementaryDevice.getOutParams().isChecked() )
				m_complementaryDevice.getOutParams().invalidate( false );
		}
	}

	/**
	 * Same walk as resetCheckedState but clears SETUP_FAILED instead of CHECKED.
	 */
	public final void resetFailedState()
	{
		if( isOutput() )
		{
			if( getOutParams().isSetupFailed() )
				getOutParams().invalidate( false );
			if( hasComplementary() && m_complementaryDevice.getInParams().isSetupFailed() )
				m_complementaryDevice.getInParams().invalidate( false );
		}
		if( isInput() )
		{
			if( getInParams().isSetupFailed() )
				getInParams().invalidate( false );
			if( hasComplementary() && m_complementaryDevice.getOutParams().isSetupFailed() )
				m_complementaryDevice.getOutParams().invalidate( false );
		}
	}

	public final DevParams getParams( final boolean output )
	{
		return m_params[ output ? 1 : 0 ];
	}
	public final DevParams getOutParams() { return m_params[ 1 ]; }
	public final DevParams getInParams()  { return m_params[ 0 ]; }


	public final BluetoothDeviceInfo getBluetoothInfo() { return m_bluetoothInfo; }

	public final AudioInDeviceType getTypeIn()  { return m_typeIn; }
	public final AudioOutDevice getTypeOut() { return m_typeOut; }

	public final void setComplementary( AudioDeviceDescriptor compl ) { m_complementaryDevice = compl;  }

	public final AudioDeviceDescriptor getComplementary() { return m_complementaryDevice; }

	public final void setBluetoothInfo(BluetoothDeviceInfo info) { m_bluetoothInfo = info; }

	/**
	 * Each call builds a new key from the current description and types.
	 */
	public final DeviceUUID getUUID() { return new DeviceUUID() ; }

	@Override
	public boolean equals(Object o)
	{
		// Requires the exact class, so a subclass instance never equals a descriptor.
		if( o == null || !o.getClass().equals( AudioDeviceDescriptor.class ) )
			return false;
		final AudioDeviceDescriptor rhs = (AudioDeviceDescriptor)o;

		if( this == rhs )
			return true;

		if( m_typeIn  != rhs.m_typeIn ||
			m_typeOut != rhs.m_typeOut )
			return false;

		// Ids and ready state are not compared; two scans of the same device match on types,
		// system parameters, Bluetooth info and description.
		if( !sameSysParams( rhs ) )
			return false;

		final boolean bt1 = ( m_bluetoothInfo == null );
		final boolean bt2 = ( rhs.m_bluetoothInfo == null );
		if( bt1 != bt2 )
			return false ;

		if( !bt1 && !m_bluetoothInfo.equals( rhs.m_bluetoothInfo ) )
			return false;

		final boolean descr1 = ( description == null );
		final boolean descr2 = ( rhs.description == null );
		if( descr1 != descr2 )
			return false ;

		if( !descr1 && !description.equals( rhs.description ) )
			return false;

		return true;
	}

	@Override
	public String toString()
	{
		StringBuilder builder = new StringBuilder();
		builder.append( "Id=" ).append( m_id ).
			append( ' ' ).
			append( "descr " ).append( description	);
		if( isInput() )
			builder.append(" in:").append(m_typeIn.toString()).
			append( ' ' ).
			append( "params " ).append( getInParams().toString() );
		if( isOutput() )
			builder.append(" out:").append( m_typeOut.toString() ).
			append( ' ' ).
			append( "params " ).append( getOutParams().toString() );
		return builder.toString();
	}

	/**
	 * System parameters are compared only for directions both descriptors have; a direction
	 * present on one side only is ignored.
	 */
	private final boolean sameSysParams( final AudioDeviceDescriptor rhs )
	{
		if( isInput() && rhs.isInput() )
		{
			if( getInParams().hasSysParams() != rhs.getInParams().hasSysParams() )
				return false;
			if( getInParams().hasSysParams() && !getInParams().sameSysParams( rhs.getInParams() ) )
				return false;
		}
		if( isOutput() && rhs.isOutput() )
		{
			if( getOutParams().hasSysParams()!= rhs.getOutParams().hasSysParams() )
				return false;
			if( getOutParams().hasSysParams() && !getOutParams().sameSysParams( rhs.getOutParams() ) )
				return false;
		}
		return true;
	}

	/**
	 * Holds one direction's negotiated format and a validity state: UNCHECKED until setParameters
	 * marks it CHECKED, markFailed sets SETUP_FAILED, and invalidate returns it to INVALID (hard)
	 * or UNCHECKED (soft).
	 */
	public static class DevParams
	{
		/**
		 * Both numbers stay -1 until setParameters is called.
		 */
		public int bufferSizeInSamples;
		public int sampleRate ;

		public boolean echoCancelRequired;
		protected State m_parametersValid;
		private SysParamHolder m_sysParams;

		DevParams()
		{
			bufferSizeInSamples = -1;
			sampleRate = -1 ;
			m_parametersValid = State.UNCHECKED;
			m_sysParams = null ;

			echoCancelRequired = false ;
		}

		@RequiresApi(api = Build.VERSION_CODES.M)
		DevParams( SysParamHolder _sysParams )
		{
			bufferSizeInSamples = -1;
			sampleRate = -1 ;
			m_parametersValid = State.UNCHECKED;
			m_sysParams = _sysParams ;

			echoCancelRequired = false ;
		}

		public final boolean updateFrom( final DevParams rhs )
		{
			// Below API 23 no system parameters exist, so nothing is copied and no restart is
			// reported.
			if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M )
			{
				if( !sameSysParams( rhs ) && rhs.m_sysParams != null ) // if rhs has system parameters then copy them
				{
					// A new holder wraps rhs's AudioDeviceInfo; the cast assumes every holder is
					// the API 23 kind.
					m_sysParams = new SysParamHolderApi23( ( (SysParamHolderApi23)rhs.m_sysParams ).sysDevInfo );
					return true;
				}
			}
			return false;
		}

		public void setParameters(int _sampleRate, int _bufferSizeInSamples )
		{
			sampleRate = _sampleRate ;
			bufferSizeInSamples = _bufferSizeInSamples ;
			m_parametersValid = State.CHECKED;
		}

		/// Tell if device has parameters set from OS like system audio device's ID
		public final boolean hasRoutingCapability()
		{
			// Routing to a specific system device needs API 24 as well as a known system device.
			return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && hasSysParams();
		}

		public final boolean hasSysParams() { return m_sysParams != null; }
		public final int getSystemId()
		{
			// Returns -1 when the API level is below 23 or no system device is attached.
			if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && m_sysParams != null )
				return ((SysParamHolderApi23)m_sysParams ).sysDevInfo.getId();
			return -1 ;
		}
		@RequiresApi(api = Build.VERSION_CODES.M)
		public final AudioDeviceInfo getSysParams() { return m_sysParams!=null ? ((SysParamHolderApi23)m_sysParams).sysDevInfo : null; }

		public final boolean isInvalid()     { return m_parametersValid == State.INVALID; }
		public final boolean isChecked()     { return m_parametersValid == State.CHECKED; }
		public final boolean isSetupFailed() { return m_parametersValid == State.SETUP_FAILED; }
		public final void	 markFailed()    { m_parametersValid = State.SETUP_FAILED; }

		private boolean sameSysParams( DevParams rhs )
		{
				// Two blocks without system parameters count as the same; one with and one without
				// do not.
				final boolean ne0 = m_sysParams == null;
				final boolean ne1 = rhs.m_sysParams == null;
				if(ne0 != ne1)
					return false;
				if( !ne0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M )
				{
					SysParamHolderApi23 _this  = (SysParamHolderApi23)m_sysParams;
					SysParamHolderApi23 _other = (SysParamHolderApi23)rhs.m_sysParams;
					// Matches on system type, id and direction flags only; the product name is not
					// compared here.
					if( _this.sysDevInfo.getType() 	 != _other.sysDevInfo.getType() ||
						_this.sysDevInfo.getId()   	 != _other.sysDevInfo.getId() ||
						_this.sysDevInfo.isSink() 	 != _other.sysDevInfo.isSink() ||
						_this.sysDevInfo.isSource()  != _other.sysDevInfo.isSource()
						)
						return false ;
				}
				return true;
		}

		public void invalidate(boolean hard) { m_parametersValid = hard ? State.INVALID : State.UNCHECKED; }


		@Override
		public String toString()
		{
			StringBuilder builder = new StringBuilder();
			if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M )
			{
				builder.append( "sys_id=" );
				final AudioDeviceInfo sysDev = getSysParams();
				if( sysDev != null )
					builder.append( sysDev.getId() ).append( ' ' );
				else
					builder.append( "<not set> " );
			}
			builder.append( "state " ).append( m_parametersValid );
			// Rate and buffer size are printed only in the CHECKED state, since they are -1 or
			// stale otherwise.
			if( isChecked() )
			{
				builder.append( " sample rate " ).append( sampleRate ).append( " bufferSize " ).append( bufferSizeInSamples );
			}

			return builder.toString();
		}

		private enum State { INVALID, SETUP_FAILED,
			UNCHECKED, CHECKED }
	}

	@RequiresApi(api = Build.VERSION_CODES.M)
	private static class SysParamHolderApi23 extends SysParamHolder
	{
		AudioDeviceInfo sysDevInfo ;

		SysParamHolderApi23(AudioDeviceInfo device)
		{
			super();
			sysDevInfo = device ;
		}
	}
	/**
	 * Empty base type that lets DevParams hold a system reference without naming an API 23 class
	 * in its field type.
	 */
	private static class SysParamHolder
	{

	}

	/**
	 * Builds a key shaped like header-inout-xxxx-xxxx-xxxx-xxxx from the type codes and a CRC32 of
	 * the description.
	 */
	public class DeviceUUID
	{
		private final long m_nameCrc32 ;
		private final byte m_header = (byte)'a' ;

		public AudioDeviceDescriptor device() { return AudioDeviceDescriptor.this ; }

		public DeviceUUID()
		{
			CRC32 calc = new CRC32() ;
			String descr = description ;
			// Falls back to the concatenated type names only when the description is null or
			// empty; the default "<no descr>" text is hashed as is.
			if( descr==null || descr.isEmpty() )
			{
				descr = new StringBuilder().append( m_typeIn.toString() ).
				append( m_typeOut.toString() ).toString();
			}
			// Hashing the UTF-8 bytes gives the same checksum for the same text on every run.
			final byte[] rawBt = FormatHelper.toUTF8( descr );

			calc.update( rawBt );
			m_nameCrc32 = calc.getValue() ;
		}

		@Override
		public String toString()
		{
			StringBuilder builder = new StringBuilder() ;
			builder.append( String.format( "%02x-", m_header ) ).
				append( isInput() ? String.format( "%02x", m_typeIn.toInt() ) : "ff" ).
				append( isOutput()? String.format( "%02x", m_typeOut.toInt() ): "ff" ) ;
			// CRC32 fits in 32 bits, so the first eight of the sixteen hex digits are always zero;
			// a checksum of 0x1234abcd gives "000000001234abcd".
			String temp = String.format( "%016x", m_nameCrc32 ) ;

			// Splits the sixteen digits into four groups of four, so the example above ends as
			// "-0000-0000-1234-abcd".
			for(int i=0 ; i<4 ; ++i )
				builder.append( '-' ).append( temp.subSequence( i * 4, (i+1) * 4 ) ) ;

			return builder.toString() ;
		}
	}

	/**
	 * Lets code that handles inputs and outputs alike read the type code of the chosen direction.
	 */
	public interface Wrapper
	{
		int getType(AudioDeviceDescriptor dev);
	}
	public static class InWrapper implements Wrapper {
		@Override
		public int getType(AudioDeviceDescriptor dev) {
			return dev.getTypeIn().toInt();
		}
	}
	public static class OutWrapper implements Wrapper {
		@Override
		public int getType(AudioDeviceDescriptor dev) {
			return dev.getTypeOut().toInt();
		}
	}

	/**
	 * Placeholder for a missing direction; it is created INVALID through the parent method because
	 * its own invalidate override throws.
	 */
	private static class DevParamsBad extends DevParams
	{
		DevParamsBad()
		{
			super.invalidate( true ) ;
		}

		@Override
		public void setParameters( int sampleRate, int bufferSizeInSamples )
		{
			throw new IllegalStateException( "setParameters" ) ;
		}

		@Override
		public void invalidate(final boolean hard )
		{
			throw new IllegalStateException( "invalidate" ) ;
		}
	}
}
